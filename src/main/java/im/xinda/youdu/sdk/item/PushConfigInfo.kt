/*
 * Holds push appId and appSecret, plus an appKey that defaults to empty.
 */
package im.xinda.youdu.sdk.item

data class PushConfigInfo(
    var appId: String,
    var appSecret: String,
    var appKey: String = ""
)
