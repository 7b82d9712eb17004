/*
 * Starts the camera or the photo album once the permission step reports back. The request code
 * alone decides which one, and any other code does nothing.
 */
package im.xinda.youdu.ui.activities

import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper

class WebActivityImagePickerTask(private val activity: WebActivity) : PermissionHelper.PermissionCallback() {

    override fun hostActivity(): BaseActivity {
        return SdkBootstrap.getCurrentActivity() as BaseActivity
    }

    override fun onPermissionResult(requestCode: Int, allGranted: Boolean) {
        when (requestCode) {
            3 -> {
                // The file name, of the form IMG_<current millis>.jpg, is stored in the shared
                // ChatActivity.albumFileName before the camera starts. The same name goes to
                // takePhoto with request code 4.
                ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis().toString() + ".jpg"
                AppNavigator.takePhoto(activity.getContext(), ChatActivity.albumFileName, 4)
            }
            // Request code 7 opens the album with request code 5.
            7 -> AppNavigator.openAlbum(activity.getContext(), 5)
        }
    }
}
