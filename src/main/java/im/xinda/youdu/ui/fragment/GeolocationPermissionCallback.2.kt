package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import app.dialog2.PermissionUtils
import im.xinda.youdu.ui.activities.BaseActivity

class GeolocationPermissionCallback(private val fragment: WorkFragment, private val callback: GeolocationPermissionsCallback, private val origin: String) : PermissionUtils.SmsLoaderBase() {
    /**
     * The context must be a BaseActivity, or the cast throws.
     */
    override fun getHostActivity() = fragment.context as BaseActivity
    /**
     * Allows the origin without retaining the decision.
     */
    override fun onGranted(requestCode: Int, granted: Boolean) = callback.invoke(origin, true, false)
}
