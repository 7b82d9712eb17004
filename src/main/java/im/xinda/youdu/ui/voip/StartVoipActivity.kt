/*
 * Opens the VoIP call screen once a room exists, then cancels the given scope and closes the
 * calling activity; with no room it does nothing.
 */
package im.xinda.youdu.ui.voip

import android.app.Activity
import android.content.Context
import android.content.Intent
import im.xinda.youdu.ui.activities.VoIPLiveKitActivity
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun startVoipActivity(applicationContext: Context, scope: CoroutineScope, room: Room?) {
    room?.let {
        applicationContext.startActivity(Intent(applicationContext, VoIPLiveKitActivity::class.java).apply {
            // A context that is not an activity needs the new-task flag to start an activity.
            if (applicationContext !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        scope.cancel()
        (applicationContext as? Activity)?.finish()
        return
    }
}
