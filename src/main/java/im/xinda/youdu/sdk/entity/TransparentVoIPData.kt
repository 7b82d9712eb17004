/*
 * Holds the VoIP fields from a pass-through push and maps them into a GetVoIPEventResponse event.
 */
package im.xinda.youdu.sdk.entity

/**
 * 透传类型为 VoIP 时，返回的 payload 数据实体
 */
data class TransparentVoIPData(
        val voipType: Int? = null,
        val voipId: String? = null,
        val initiator: Long? = null,
        val voipAction: Int? = null
) {
    /**
     * Copies each field into parsedContent as it is, with voipAction renamed to action. Null
     * fields pass through, and the Event's other parameters keep their defaults.
     */
    fun toVoIPEvent(): GetVoIPEventResponse.Event {
        return GetVoIPEventResponse.Event(
                parsedContent = GetVoIPEventResponse.VoipEventData(
                        action = voipAction,
                        voipId = voipId,
                        voipType = voipType,
                        initiator = initiator
                )
        )
    }
}
