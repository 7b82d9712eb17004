/*
 * Ends one meeting through the API with the shared busy flag set; success resets the audio route
 * and leaves the flag set, while any failure clears it and rethrows.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.EndMeetingRequest

internal class EndMeetingTask(private val meetingId:String) {
    suspend fun run() {
        try {
            MeetingModel.instance.getBusyFlag().set(true)

            MeetingModel.getApiService().endMeeting(EndMeetingRequest(listOf(meetingId)))
            MeetingModel.instance.resetAudioRoute()
        } catch (e: Exception) {
            // Release the busy flag when ending the meeting fails
            MeetingModel.instance.getBusyFlag().set(false)
            throw e
        }
    }
}
