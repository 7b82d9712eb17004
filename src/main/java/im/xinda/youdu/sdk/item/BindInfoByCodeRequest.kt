/*
 * Request that carries a code and a default-built Header.
 */
package im.xinda.youdu.sdk.item

data class BindInfoByCodeRequest(
    val header: Header = Header(),
    val code: String
)
