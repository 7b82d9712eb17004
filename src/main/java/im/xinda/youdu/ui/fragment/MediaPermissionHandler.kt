/*
 * Starts a capture once permission is granted. Request code 3 takes a photo with result code 4,
 * and code 7 opens video capture with result code 5; any other code does nothing. The activity
 * comes from SdkBootstrap's current activity rather than from the fragment.
 */
package im.xinda.youdu.ui.fragment

import app.activity.SdkBootstrap
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper

class MediaPermissionHandler(private val fragment: WorkFragment) : PermissionHelper.PermissionCallback() {

    override fun getBaseActivity(): BaseActivity {
        return SdkBootstrap.getCurrentActivity() as BaseActivity
    }

    override fun onPermissionGranted(requestCode: Int, isAlwaysDenied: Boolean) {
        when (requestCode) {
            3 -> {
                // The name is kept in the shared ChatActivity.albumFileName and built from the
                // current time in milliseconds, for example IMG_1700000000000.jpg.
                ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                AppNavigator.takePhoto(fragment.context, ChatActivity.albumFileName,
                        4)
            }
            7 -> AppNavigator.openVideoCapture(
                fragment.context,
                5)
        }
    }

}
