/*
 * Adds an event id, sender and action to call state. Events sort by ascending id.
 */
package im.xinda.youdu.sdk.item

import im.xinda.youdu.sdk.model.AgoraModel

class VoipEventInfo constructor(val id: Long, val sender: GID, val action: AgoraModel.Action) : VoipInfo(), Comparable<VoipEventInfo> {
    override fun compareTo(other: VoipEventInfo): Int {
        return id.compareTo(other.id)
    }

    /**
     * Copies the call state by reference; `active` is not copied.
     */
    fun clone(info: VoipInfo) {
        members = info.members
        joined = info.joined
        sessionId = info.sessionId
        type = info.type
        deviceId = info.deviceId
    }

}
