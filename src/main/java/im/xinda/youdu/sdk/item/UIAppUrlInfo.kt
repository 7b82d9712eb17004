/*
 * Mutable holder for an app link's URL, open mode, action, title and tips.
 */
package im.xinda.youdu.sdk.item

class UIAppUrlInfo {
    var url: String? = null
    var openmodel: Int? = null
    var action: Int = 0
    var title: String? = null
    var tips: String? = null
    var appAction: Int? = null
}
