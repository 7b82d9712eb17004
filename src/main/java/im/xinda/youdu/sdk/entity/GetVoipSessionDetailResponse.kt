/*
 * Models a session-detail response as a status plus one optional session, whose nullable fields
 * give its creator, its calling and online members, start time, state and type.
 */
package im.xinda.youdu.sdk.entity

data class GetVoipSessionDetailResponse(
        val status: Status? = null,
        val voipSession: VoipSession? = null
) {
    data class VoipSession(
            val creator: Long? = null,
            val callingMembers: List<Long>? = null,
            val onlineMembers: List<Long>? = null,
            val sessionId: String? = null,
            val startTime: Int? = null,
            val state: Int? = null,
            val voipId: String? = null,
            val voipType: Int? = null
    )
}
