/*
 * Answers a web page's geolocation request once an earlier yes/no step has finished. A refusal
 * denies the origin at once. On consent, Android 6.0 and later also asks the system for location
 * permissions through GeoPermissionHost, while older versions grant the origin directly. Each
 * answer passes retain as false, so the page's choice is not remembered.
 */
package im.xinda.youdu.ui.activities;

import android.os.Build;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import im.xinda.youdu.sdk.utils.TaskCallback;

import app.dialog2.PermissionUtils;

class GeoPermissionCallback implements TaskCallback
{
    final WebActivity.ChromeClient owner;

    final GeolocationPermissionsCallback geoCallback;

    final String origin;

    GeoPermissionCallback(WebActivity.ChromeClient chromeClient, GeolocationPermissionsCallback geoCallback, String origin) {
        owner = chromeClient;
        this.geoCallback = geoCallback;
        this.origin = origin;
    }

    public void onPermissionResult(Boolean granted) {
        if (granted) {

            // Runtime permissions start at API 23 (M); before that, permissions granted at install
            // are enough, so the page is granted without asking again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.RequestCallback host = new GeoPermissionHost(this);
                PermissionUtils.requestPermissions(host, PermissionUtils.LOCATION_PERMISSIONS, 6, true);
            }
            else {
                geoCallback.invoke(origin, true, false);
            }

        }
        else {
            geoCallback.invoke(origin, false, false);
        }
    }

    @Override
    public void onFinished(Object result) {
        // The result must be a non-null Boolean, because the cast and the unboxing in
        // onPermissionResult fail on anything else.
        onPermissionResult((Boolean) result);
    }
}
