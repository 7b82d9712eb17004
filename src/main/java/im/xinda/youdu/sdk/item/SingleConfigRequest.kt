/*
 * Immutable request pairing one key string with a header that carries a token.
 */
package im.xinda.youdu.sdk.item

data class SingleConfigRequest(
        val key: String,
        val header: Header
) {
    data class Header(
            val token: String
    )
}
