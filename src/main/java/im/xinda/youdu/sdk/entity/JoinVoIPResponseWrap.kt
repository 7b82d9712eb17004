/*
 * Pairs a VoIP id with its non-null JoinVoIPResponse.
 */
package im.xinda.youdu.sdk.entity

data class JoinVoIPResponseWrap(
    val voipId: String,
    val response: JoinVoIPResponse
)
