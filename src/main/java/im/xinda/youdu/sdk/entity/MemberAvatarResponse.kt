/*
 * Pairs a status code with data holding one non-null avatar string.
 */
package im.xinda.youdu.sdk.entity

data class MemberAvatarResponse(
        val code: Int,
        val data: Data
) {
    data class Data(
            val avatar: String
    )
}
