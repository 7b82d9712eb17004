/*
 * Routes chat menu actions by numeric id to the photo, video conference, video capture or map
 * screens, as a PermissionHelper callback. A flag set through setVideoConferenceEnabled decides
 * whether ids 5 and 7 start a conference, and whether 7 falls back to video capture; other ids do
 * nothing.
 */
package im.xinda.youdu.ui.utils

import android.content.Context
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import notification.MessageNotifier

class ChatActionHandler(private val context: Context) : PermissionHelper.PermissionCallback() {
    private var videoConferenceEnabled = false

    override fun onMenuAction(actionId: Int, textChanged: Boolean) {
        when (actionId) {
            3 -> {
                // The timestamped name is stored in ChatActivity's static albumFileName, where
                // other code can read the same path back.
                ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                AppNavigator.takePhoto(context, ChatActivity.albumFileName, 1)
            }
            5 -> {
                // Casts the context to ChatActivity, so the handler must have been built with that
                // activity before the conference is enabled.
                if (videoConferenceEnabled) {
                    (context as ChatActivity).onVideoConferenceClick(false)
                }
            }
            7 -> {
                if (videoConferenceEnabled) {
                    (context as ChatActivity).onVideoConferenceClick(true)
                } else {
                    AppNavigator.openVideoCapture(context, 16)
                }
            }
            8 -> {
                // The map opens only when textChanged is false.
                if (!textChanged) {
                    AppNavigator.openMapLocation(context, MessageNotifier.visibleSessionId)
                }
            }
        }
    }

    override fun getBaseActivity(): BaseActivity {
        // Casts whatever activity SdkBootstrap reports; any activity that is not a BaseActivity
        // throws ClassCastException.
        return SdkBootstrap.getCurrentActivity() as BaseActivity
    }

    fun setVideoConferenceEnabled(enabled: Boolean) {
        videoConferenceEnabled = enabled
    }
}
