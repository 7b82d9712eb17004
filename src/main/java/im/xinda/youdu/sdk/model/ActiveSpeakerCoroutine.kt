/*
 * Handles an active-speaker change: a null account is ignored, and otherwise the account goes to
 * cameraFlow and muteAllFlow records whether it is the local participant.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.R.string as StringIds

internal suspend fun activeSpeakerCoroutine(acc: String?) {
    if (acc == null) return
    MeetingModel.cameraFlow.emit(acc)
    MeetingModel.apply {
        val isLocal = roomStateFlow.value?.localParticipant?.identity?.value == acc
        // No notice within a second of the last recorded action
        if (isLocal && !muteAllFlow.value && lastActionTime?.let { System.currentTimeMillis() - it <= 1000 } != true) {
            trackFlow.emit(YDApiClient.context.getString(StringIds.becamePresenter))
        }
        // This is emitted after the check above, so the notice fires only when muteAllFlow was
        // previously false.
        muteAllFlow.emit(isLocal)
    }
}
