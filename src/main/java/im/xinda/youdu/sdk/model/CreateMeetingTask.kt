/*
 * Builds a MeetingParams from the constructor values and passes it to MeetingModel.connectRoomFrom
 * when invoked. A null title is sent as an empty string, and the other positional arguments are
 * fixed literals.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.MeetingParams
import kotlinx.coroutines.CoroutineScope

class CreateMeetingTask(
    private val title: String?,
    private val passcode: String,
    private val muted: Boolean,
    private val cameraOn: Boolean,
    private val micOn: Boolean,
    private val extra: String
) {

    suspend operator fun CoroutineScope.invoke() {
        MeetingModel.connectRoomFrom(
            MeetingParams(
                1,
                title.orEmpty(),
                passcode,
                false,
                "",
                muted,
                cameraOn,
                micOn,
                extra
            )
        )
    }
}
