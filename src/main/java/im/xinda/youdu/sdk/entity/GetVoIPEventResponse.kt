/*
 * Models a VoIP event response as an optional list of events plus a status, with every field
 * nullable and defaulting to null. Each event can carry a VoipEventData, whose action Int can be
 * checked against the codes in its companion object.
 */
package im.xinda.youdu.sdk.entity

data class GetVoIPEventResponse(
        val eventList: List<Event>? = null,
        val status: Status? = null
) {
    /**
     * parsedContent is the only var, so it can be set after the event is built while the other
     * fields stay fixed.
     */
    data class Event(
        val content: String? = null,
        val createTime: Int? = null,
        val eventType: Int? = null,
        var parsedContent: VoipEventData? = null
    )

    data class VoipEventData(
        val action: Int? = null,
        val sessionId: String? = null,
        val voipId: String? = null,
        val voipType: Int? = null,
        val initiator: Long? = null,
        val receiver: List<Long>? = null
    ) {
        /**
         * Codes 0 through 7 run in sequence, while the end code stands apart at 255.
         */
        companion object {
            const val ACTION_INITIAL = 0
            const val ACTION_WAITING = 1
            const val ACTION_DENY = 2
            const val ACTION_ALLOW = 3
            const val ACTION_OVER_TIME = 4
            const val ACTION_LEAVE = 5
            const val ACTION_CANCEL = 6
            const val ACTION_BUSY = 7
            const val ACTION_END = 255
        }
    }
}
