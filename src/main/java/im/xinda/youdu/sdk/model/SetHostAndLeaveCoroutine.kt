/*
 * Passes the host role to another account, then removes the given account from the meeting and
 * resets audio routing; failures optionally show a toast and are rethrown.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.LeaveMeetingRequest
import im.xinda.youdu.sdk.entity.SetHostRequest
import im.xinda.youdu.sdk.utils.ToastHelper

suspend fun setHostAndLeaveCoroutine(showError: Boolean, meetingId: String, hoster: String, account: String) {
    try {
        MeetingModel.apiService.setHost(SetHostRequest(SetHostRequest.Meeting(meetingId, hoster)))
        try {
            // busyFlag is cleared again if leaving fails, so it stays set only after a successful
            // leave; a failed setHost never touches it.
            MeetingModel.busyFlag.set(true)
            MeetingModel.apiService.leaveMeeting(LeaveMeetingRequest(meetingId, listOf(account)))
            MeetingModel.resetAudioRoute()
        } catch (thr: Exception) {
            MeetingModel.busyFlag.set(false)
            throw thr
        }
    } catch (e: Exception) {
        if (showError) e.message?.let { ToastHelper.showToast(it) }
        throw e
    }
}
