/*
 * Sends a leave request for a single user to the API, then resets the audio route, setting
 * MeetingModel.busyFlag first.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.LeaveMeetingRequest
import kotlinx.coroutines.CoroutineScope

class LeaveMeetingTask(
    private val meetingId: String,
    private val userId: String
) {

    suspend operator fun CoroutineScope.invoke() {
        try {
            MeetingModel.busyFlag.set(true)
            MeetingModel.apiService.leaveMeeting(
                LeaveMeetingRequest(meetingId, listOf(userId))
            )
            // Reached only if leaveMeeting returns without throwing.
            MeetingModel.resetAudioRoute()
        } catch (e: Exception) {
            // the flag is only cleared here on failure
            MeetingModel.busyFlag.set(false)
            // Rethrown after the flag is cleared, so the caller still gets the error.
            throw e
        }
    }
}
