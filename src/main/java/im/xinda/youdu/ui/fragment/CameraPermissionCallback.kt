/*
 * Permission callback that, once permission is granted, starts photo capture for request code 3 or
 * video capture for request code 7.
 */
package im.xinda.youdu.ui.fragment

import app.dialog2.ActivityNavigator
import app.dialog2.PermissionUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import app.activity.SdkBootstrap

internal class CameraPermissionCallback(private val fragment: DocFragment) : PermissionUtils.RequestCallback() {
	override fun getHostActivity(): BaseActivity {
		return SdkBootstrap.getCurrentActivity() as BaseActivity
	}

	override fun onPermissionResult(requestCode: Int, granted: Boolean) {
		// A denial does nothing, and other request codes are ignored as well.
		if (!granted) return
		when (requestCode) {
			3 -> {
				// The name is IMG_ plus the current milliseconds plus .jpg. It is kept in the
				// static ChatActivity.cameraName and passed to the capture with code 4.
				ChatActivity.cameraName = "IMG_" + System.currentTimeMillis() + ".jpg"
				ActivityNavigator.openCameraCapture(fragment.getContext(), ChatActivity.cameraName, 4)
			}

			7 -> ActivityNavigator.openVideoCapture(fragment.getContext(), 5)
		}
	}
}
