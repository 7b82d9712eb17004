/*
 * Links a runtime permission request to a web geolocation prompt, passing the grant result back to
 * the web view's callback for the stored origin.
 */
package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import app.dialog2.PermissionUtils
import im.xinda.youdu.ui.activities.BaseActivity

internal class GeolocationPermissionCallback(
    private val fragment: DocFragment,
    private val callback: GeolocationPermissionsCallback,
    private val origin: String
) : PermissionUtils.RequestCallback() {
    override fun getHostActivity(): BaseActivity {
        return fragment.getContext() as BaseActivity
    }

    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
        // The third argument false tells the web view not to retain the decision, so this origin
        // is asked again on its next request.
        this.callback.invoke(this.origin, granted, false)
    }
}
