package im.xinda.youdu.ui.fragment

import app.dialog2.PermissionUtils
import lifecycle.ActivityProvider
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import app.dialog2.ActivityNavigator

internal class CameraPermissionCallback(private val fragment: WorkFragment) : PermissionUtils.SmsLoaderBase() {

    /**
     * The host is whatever activity is current, not necessarily this fragment's.
     */
    override fun getHostActivity() = ActivityProvider.getCurrentActivity() as BaseActivity
    override fun onGranted(requestCode: Int, granted: Boolean) {
        // Request 3 starts photo capture with code 4, and request 7 starts video capture with code
        // 5. Other codes do nothing.
        when (requestCode) {
            3 -> {
                ChatActivity.cameraName = "IMG_" + System.currentTimeMillis() + ".jpg"
                ActivityNavigator.openCameraCapture(fragment.context, ChatActivity.cameraName, 4)
            }
            7 -> ActivityNavigator.openVideoCapture(fragment.context, 5)
        }
    }
}
