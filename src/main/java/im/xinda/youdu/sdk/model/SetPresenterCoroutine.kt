/*
 * Makes an account the meeting host through setHost, reloads the member list, then emits a
 * confirmation string on trackFlow; errors optionally show a toast and are always rethrown.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.SetHostRequest
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.R.string as StringIds

suspend fun setPresenterCoroutine(showError: Boolean, meetingId: String, presenter: String) {
    try {
        MeetingModel.apiService.setHost(SetHostRequest(SetHostRequest.Meeting(meetingId, presenter)))
        MeetingModel.getMeetingMemberList()
        MeetingModel.trackFlow.emit(YDApiClient.context.getString(StringIds.presenterSet))
    } catch (e: Exception) {
        if (showError) e.message?.let { ToastHelper.showToast(it) }
        throw e
    }
}
