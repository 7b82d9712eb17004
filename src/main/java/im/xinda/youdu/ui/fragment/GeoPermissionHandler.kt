/*
 * Answers a web view geolocation request once the runtime permission is granted, by invoking the
 * callback with the origin, allow set to true and retain set to false. Only the grant path is
 * handled here, and the fragment's context is used as the activity.
 */
package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import im.xinda.youdu.ui.activities.BaseActivity
import app.chat.view.PermissionHelper

class GeoPermissionHandler(
    private val fragment: WorkFragment,
    private val callback: GeolocationPermissionsCallback,
    private val origin: String?
) : PermissionHelper.PermissionCallback() {

    override fun getBaseActivity(): BaseActivity {
        return fragment.context as BaseActivity
    }

    override fun onPermissionGranted(requestCode: Int, isAlwaysDenied: Boolean) {
        callback.invoke(origin, true, false)
    }

}
