/*
 * Reply holding a gid plus a status code and message, all nullable.
 */
package im.xinda.youdu.sdk.item

data class BindInfoByCodeResponse(
    val gid: Int? = null,
    val status: Status? = null
) {
    data class Status(
        val code: Int? = null,
        val message: String? = null
    )
}
