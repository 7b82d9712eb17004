/*
 * Links PermissionUtils to a pending geolocation request: it supplies the web activity as the host
 * and passes the system's permission outcome to the page's callback.
 */
package im.xinda.youdu.ui.activities;

import app.dialog2.PermissionUtils;

class GeoPermissionHost extends PermissionUtils.RequestCallback
{
    final GeoPermissionCallback callback;

    GeoPermissionHost(GeoPermissionCallback geoPermissionCallback) {
        callback = geoPermissionCallback;
    }

    @Override
    public BaseActivity getActivity() {
        return (BaseActivity) callback.owner.activity.context;
    }

    @Override
    public void onRequestResult(int requestCode, boolean isAllGranted) {
        // The page is granted only when every requested location permission was granted.
        callback.geoCallback.invoke(callback.origin, isAllGranted, false);
    }
}
