package im.xinda.youdu.ui.activities;

import app.chat.view.PermissionHelper;

/**
 * Passes the runtime permission step back to the geolocation callback held by resultCallback.
 */
class PermissionRequestCallback extends PermissionHelper.PermissionCallback {

    final PermissionResultCallback resultCallback;

    PermissionRequestCallback(PermissionResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public BaseActivity getActivity() {
        return (BaseActivity) this.resultCallback.geoClient.webActivity.context;
    }

    @Override
    public void onPermissionResult(int requestCode, boolean isAllow) {
        // Answers origin with allow set to the permission result and retain false, so the grant is not remembered.
        this.resultCallback.callback.invoke(this.resultCallback.origin, isAllow, false);
    }
}
