/*
 * Collects the shared meeting room state and gives each emitted value to a new VoipRoomWatcher,
 * which opens the call screen once a room exists.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.model.MeetingModel
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

class MeetingStateCollector(private val activity: ChatActivity) {
    suspend fun collectIn(scope: CoroutineScope) {
        val stateFlow: StateFlow<Room?> = MeetingModel.roomStateFlow
        // A StateFlow never completes, so this call returns only through cancellation;
        // collectLatest cancels a watcher still running when a newer value arrives.
        stateFlow.collectLatest { room ->
            VoipRoomWatcher(activity, scope).onRoom(room)
        }
    }
}
