/*
 * Mutes everyone with muteAll(true), then emits false on muteFlow.
 */
package im.xinda.youdu.sdk.model

internal suspend fun startFlagCoroutine() {
    MeetingModel.muteAll(true)
    MeetingModel.muteFlow.emit(false)
}
