package im.xinda.youdu.ui.activities

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import app.chat.view.PermissionHelper

/**
 * Runs after the location permission request made for one web origin.
 */
class WebActivityGeoPermissionTask(private val activity: WebActivity, private val callback: GeolocationPermissionsCallback, private val origin: String) : PermissionHelper.PermissionCallback() {

    override fun hostActivity(): BaseActivity {
        // Expects the activity's context to be a BaseActivity; any other context throws.
        return activity.getContext() as BaseActivity
    }

    override fun onPermissionResult(requestCode: Int, allGranted: Boolean) {
        // Reports the origin as allowed only when the permission was granted, and not retained.
        callback.invoke(origin, allGranted, false)
    }
}
