/*
 * Calls MeetingModel.muteAll(false), then emits true on muteFlow, in that order.
 */
package im.xinda.youdu.sdk.model

import kotlinx.coroutines.CoroutineScope

class ResetStateTask {

    suspend operator fun CoroutineScope.invoke() {
        MeetingModel.muteAll(false)
        MeetingModel.muteFlow.emit(true)
    }
}
