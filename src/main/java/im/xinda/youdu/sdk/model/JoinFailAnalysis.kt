/*
 * Sends a join_meeting_fail analysis event for the livekit object; the meeting id comes from
 * stored meeting data, which must be set, since the !! throws otherwise.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.MeetingAnalysisRequest

private class JoinFailAnalysis {
    suspend fun run() {
        MeetingModel.getApiService().meetingAnalysis(
            MeetingAnalysisRequest(
                MeetingAnalysisRequest.MARData(
                    `object` = "livekit",
                    meetingId = MeetingModel.instance.getMeetingData()!!.meeting.id
                ), "join_meeting_fail"
            )
        )
    }
}
