package app.dialog2;

import android.content.Context;

import app.chat.view.PermissionHelper;

/**
 * Permissions under the names the document and web screens use; each does what PermissionHelper does.
 */
public class PermissionUtils {

    public static final String[] CAMERA_PERMISSIONS = PermissionHelper.CAMERA_PERMISSIONS;
    public static final String[] VIDEO_PERMISSIONS = PermissionHelper.VIDEO_PERMISSIONS;
    public static final String[] LOCATION_PERMISSIONS = PermissionHelper.LOCATION_PERMISSIONS;
    public static final String[] GEOLOCATION_PERMISSIONS = PermissionHelper.GEOLOCATION;

    private PermissionUtils() {
    }

    /** A callback of a permission request, as PermissionHelper.PermissionCallback. */
    public abstract static class RequestCallback extends PermissionHelper.PermissionCallback {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionHelper.hasPermissions(context, permissions);
    }

    public static void request(PermissionHelper.PermissionCallback callback, String[] permissions, int requestCode) {
        PermissionHelper.requestPermissions(callback, permissions, requestCode);
    }

    public static void requestPermissions(PermissionHelper.PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        PermissionHelper.requestPermissions(callback, permissions, requestCode, showTip);
    }

    public static void requestWithNotice(PermissionHelper.PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        PermissionHelper.requestPermissions(callback, permissions, requestCode, showTip);
    }
}
