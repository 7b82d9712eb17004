/*
 * Callback that calls MeetingModel.applyAudioRoute first, then the supplied onDone.
 */
package im.xinda.youdu.ui.screens

import im.xinda.youdu.sdk.model.MeetingModel

private class EndMeetingAction(
    private val onDone: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        MeetingModel.applyAudioRoute()
        onDone()
    }
}
