/*
 * Handles chat menu actions after the permission step by dispatching on the integer action code to
 * photo capture, map location, video capture or video conference. The videoConference flag, set
 * beforehand through setVideoConference, picks the branch for actions 5 and 7.
 */
package im.xinda.youdu.ui.utils

import android.content.Context
import app.chat.ChatActions
import app.chat.IntentNavigator
import appstate.AppContextHolder
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import notification.NotificationHelper

class ChatMenuHandler(private val context: Context) : ChatActions.PermissionCallback() {
    private var videoConference = false

    override fun getCurrentActivity(): BaseActivity {
        // Throws if no activity is held or if it is not a BaseActivity.
        return AppContextHolder.getCurrentActivity() as BaseActivity
    }

    override fun onActionSelected(action: Int, success: Boolean) {
        when (action) {
            3 -> {
                val filename = "IMG_" + System.currentTimeMillis() + ".jpg"
                // The name is stored statically on ChatActivity before takePhoto runs. For
                // example, a clock of 123 ms gives IMG_123.jpg.
                ChatActivity.cameraName = filename
                IntentNavigator.takePhoto(context, filename, 1)
            }

            // The conference branches need the context to be a ChatActivity, or the cast throws.
            // With the flag false, this action does nothing.
            5 -> if (videoConference) {
                (context as ChatActivity).onVideoConferenceClick(false)
            }

            8 -> if (!success) {
                IntentNavigator.openMapLocation(context, NotificationHelper.currentSessionId)
            }

            7 -> if (videoConference) {
                (context as ChatActivity).onVideoConferenceClick(true)
            } else {
                IntentNavigator.openVideoCapture(context, 16)
            }

            else -> {}
        }
    }

    fun setVideoConference(videoConference: Boolean) {
        this.videoConference = videoConference
    }
}
