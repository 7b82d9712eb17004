/*
 * Describes one meeting analytics record (device type, group id, object kind, meeting id), with an
 * optional event name that defaults to null.
 */
package im.xinda.youdu.sdk.entity

import im.xinda.youdu.sdk.impl.YDApiClient

data class MeetingAnalysisRequest(val data: MARData, val event: String? = null) {

    companion object {
        /**
         * Event names callers can pass as event.
         */
        const val JOIN_MEETING_FAIL = "join_meeting_fail"

        const val JOIN_MEETING_SUCCESS = "join_meeting_success"
    }

    /**
     * gid defaults to the current account's gid, read from YDApiClient when the object is built.
     */
    data class MARData(
        val deviceType: String = "Android",
        val gid: Long = YDApiClient.modelManager.ydAccountInfo.gid,
        val `object`: String,
        val meetingId: String
    ) {
        companion object {
            const val OBJ_MEETING = "meeting"

            const val OBJ_LIVEKIT = "livekit"
        }
    }
}
