/*
 * Carries a meeting login reply: a status code, access and refresh tokens, and their expiry.
 */
package im.xinda.youdu.sdk.entity

data class MeetingLoginResponse(
    val code: Int,
    val data: Data
) {
    data class Data(
        val accessToken: String,
        val refreshToken: String,
        val expire: Long
    )
}
