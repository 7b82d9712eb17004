/*
 * Watches the room's state flow and applies the mic and camera settings each time the state
 * becomes CONNECTED. The settings are read from the shared reference at that moment, so a later
 * change to ref.element takes effect on reconnect. collectLatest cancels any unfinished handling
 * when a new state arrives.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.entity.MeetingParams
import io.livekit.android.room.Room
import io.livekit.android.util.flow
import kotlinx.coroutines.flow.collectLatest
import kotlin.jvm.internal.Ref

internal class RoomStateCollector(
    private val room:Room,
    private val ref: Ref.ObjectRef<MeetingParams>
) {
    suspend fun run() {
        room::state.flow.collectLatest {
            // Apply the requested mic and camera settings once the room is connected
            if (it == Room.State.CONNECTED) {
                MeetingModel.instance.setMicrophoneEnabled(ref.element.enableMic)
                MeetingModel.instance.setMuted(ref.element.enableCamera)
            }
        }
    }
}
