/*
 * Holds a lookup's key, tag and version, plus a nested header of request metadata.
 */
package im.xinda.youdu.sdk.item

data class EntConfigRequest(
    val key: String,
    val tag: String,
    val version: Int,
    val header: Header
) {
    data class Header(
        val requestId: String,
        val timestamp: Long,
        val token: String,
        val clientVersion: Int
    )
}
