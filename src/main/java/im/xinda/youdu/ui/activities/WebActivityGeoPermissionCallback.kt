/*
 * Links a yes/no task result to the web view's geolocation request. A true result moves on to the
 * system location permission request, and false denies the origin straight away.
 */
package im.xinda.youdu.ui.activities

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import app.chat.view.PermissionHelper
import im.xinda.youdu.sdk.utils.TaskCallback

class WebActivityGeoPermissionCallback(private val callback: GeolocationPermissionsCallback, private val origin: String, private val activity: WebActivity) : TaskCallback<Boolean> {

    override fun onFinished(result: Boolean?) {
        handlePermissionResult(result)
    }

    fun handlePermissionResult(isGranted: Boolean?) {
        // A null result throws at the `!!`. A true result asks for
        // PermissionHelper.locationPermissions with request code 6, and
        // WebActivityGeoPermissionTask then answers the callback.
        if (isGranted!!) {
            PermissionHelper.requestPermissions(WebActivityGeoPermissionTask(activity, callback, origin), PermissionHelper.locationPermissions, 6, true)
        } else {
            // Denies the origin without retaining the choice.
            callback.invoke(origin, false, false)
        }
    }
}
