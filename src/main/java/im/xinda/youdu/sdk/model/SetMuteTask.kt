/*
 * Asks the API to set mute for one member, sending the member id with the fixed value 1.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.SetMuteOrNotRequest
import kotlinx.coroutines.CoroutineScope

class SetMuteTask(
    private val memberId: String
) {

    suspend operator fun CoroutineScope.invoke() {
        MeetingModel.apiService.setMuteOrNot(
            SetMuteOrNotRequest(memberId, 1)
        )
    }
}
