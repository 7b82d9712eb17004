/*
 * Creates a meeting through the API and, when the successful response carries a meeting id, joins
 * it with the requested audio, video and speaker settings. Unsuccessful responses go to
 * ResponseErrorHandler, while thrown exceptions are optionally toasted and then rethrown.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.utils.ResponseErrorHandler
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.sdk.entity.CreateMeetingRequest

internal suspend fun createMeetingWrap(showError: Boolean, meetingName: String, audioOn: Boolean, videoOn: Boolean, speakerOn: Boolean) {
    try {
        MeetingModel.apiService.createMeeting(CreateMeetingRequest(CreateMeetingRequest.Meeting(meetingName)))!!.run {
            if (isSuccessful) {
                val meetingId = body()?.data?.meeting?.id
                MeetingModel.setMeetingId(System.currentTimeMillis())
                // If the response body has no meeting id, nothing is joined and no error is
                // reported.
                meetingId?.run {
                    MeetingModel.instance.joinMeeting(
                        meetingId, audioOn, videoOn, speakerOn
                    )
                }
            } else {
                ResponseErrorHandler.handleError(this)
            }
        }
    } catch (e: Exception) {
        if (showError) {
            e.message?.let { ToastHelper.showToast(it) }
        }
        // Rethrown after the optional toast so the caller still sees the failure.
        throw e
    }
}
