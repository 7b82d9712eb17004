/*
 * Answers a web page's geolocation request once an earlier check reports its Boolean result
 * through onFinished. A false result denies at once. A true result on Android 6.0 (API 23) or
 * later asks for the location runtime permissions through PermissionHelper, with request code 6,
 * and PermissionRequestCallback answers later. Below API 23 it grants directly. Every answer
 * passes false as retain.
 */
package im.xinda.youdu.ui.activities;

import android.os.Build;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import im.xinda.youdu.sdk.utils.TaskCallback;

import app.chat.view.PermissionHelper;

class PermissionResultCallback implements TaskCallback {

    final WebActivity.GeolocationChromeClient geoClient;
    final GeolocationPermissionsCallback callback;
    final String origin;

    PermissionResultCallback(WebActivity.GeolocationChromeClient geoClient, GeolocationPermissionsCallback callback, String origin) {
        this.geoClient = geoClient;
        this.callback = callback;
        this.origin = origin;
    }

    public void handleResult(Boolean result) {
        if (result) {
            // Runtime permissions exist only from API 23, so older devices skip the prompt and
            // grant at once.
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionHelper.requestPermission(new PermissionRequestCallback(this), PermissionHelper.WEB_LOCATION_PERMISSIONS, 6, true);
            } else {
                this.callback.invoke(this.origin, true, false);
            }
        } else {
            this.callback.invoke(this.origin, false, false);
        }
    }

    @Override
    public void onFinished(Object o) {
        handleResult((Boolean) o);
    }
}
