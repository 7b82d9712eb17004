/*
 * Fetches the meeting member list and publishes state derived from it: whether the local
 * participant is presenter, the presenter's account for cameraFlow, and memberMap entries keyed by
 * account. Avatars not yet in metadataMap load in coroutines launched on the receiving scope, so
 * this returns before they finish.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.MeetingIdRequest
import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.updateRemoteMemberInfoCoroutine(showError: Boolean, meetingId: String) {
    try {
        MeetingModel.membersResponse = try {
            MeetingModel.apiService.getMeetingMemberList(MeetingIdRequest(meetingId))
        } catch (e: Exception) {
            // A failed fetch clears the previous response instead of leaving it stale.
            MeetingModel.membersResponse = null
            throw e
        }

        MeetingModel.apply {
            muteAllFlow.emit(membersResponse?.isPresenter(roomStateFlow.value?.localParticipant?.identity?.value) == true)
            cameraFlow.emit(membersResponse?.data?.info?.meeting?.presenter)
            membersResponse?.data?.members?.let { list ->
                list.forEach { member ->
                    memberMap[member.account] = member
                    if (metadataMap[member.account] == null) {
                        this@updateRemoteMemberInfoCoroutine.launch {
                            avatarLoadCoroutine(member)
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        if (showError) e.message?.let { ToastHelper.showToast(it) }
        throw e
    }
}
