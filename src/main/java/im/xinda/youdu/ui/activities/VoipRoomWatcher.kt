/*
 * Opens the LiveKit VoIP screen when a non-null room appears, then cancels the given scope so no
 * later room states are handled. A null room does nothing.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class VoipRoomWatcher(
    private val activity: ChatActivity, private val scope: CoroutineScope,
    ) {
    fun onRoom(room: Room?) {
        if (room != null) {
            activity.startActivity(Intent(activity, VoIPLiveKitActivity::class.java))
            scope.cancel()
        }
    }
}
