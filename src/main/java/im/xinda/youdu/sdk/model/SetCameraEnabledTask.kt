/*
 * Switches the local participant's camera on or off. Nothing happens while roomStateFlow holds no
 * room.
 */
package im.xinda.youdu.sdk.model

import kotlinx.coroutines.CoroutineScope

class SetCameraEnabledTask(
    private val enabled: Boolean
) {

    suspend operator fun CoroutineScope.invoke() {
        val lp = MeetingModel
        lp.roomStateFlow.value?.let { room ->
            room.localParticipant.let {
                it.setCameraEnabled(enabled)
            }
        }
    }
}
