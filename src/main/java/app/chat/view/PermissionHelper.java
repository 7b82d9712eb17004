package app.chat.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.activity.SdkBootstrap;
import im.xinda.youdu.R;
import im.xinda.youdu.ui.activities.BaseActivity;

/**
 * Runtime permissions: checks them, asks for the missing ones through the callback's activity, and
 * reports the answer to the callback (granted; refused; refused for good, with a tip that leads
 * to the app's settings when the request asked for one).
 */
public class PermissionHelper {

    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] CAMERA_PERMISSIONS = CAMERA;
    public static final String[] CAMERA_PERMISSION = CAMERA;
    public static final String[] PERMISSION_CAMERA = CAMERA;
    public static final String[] AVATAR_PERMISSIONS = CAMERA;
    public static final String[] PHOTO_PERMISSIONS = CAMERA;
    public static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] MICROPHONE = RECORD_AUDIO;
    public static final String[] AUDIO_PERMISSIONS = RECORD_AUDIO;
    public static final String[] CAMERA_AND_MICROPHONE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    public static final String[] VIDEO = CAMERA_AND_MICROPHONE;
    public static final String[] VIDEO_PERMISSIONS = CAMERA_AND_MICROPHONE;
    public static final String[] VIDEO_RECORD = CAMERA_AND_MICROPHONE;
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] LOCATION_PERMISSIONS = LOCATION;
    public static final String[] GEOLOCATION = LOCATION;
    public static final String[] WEB_LOCATION_PERMISSIONS = LOCATION;
    public static final String[] locationPermissions = LOCATION;
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_STORAGE = STORAGE_PERMISSIONS;
    public static final String[] DEFAULT_PERMISSIONS = STORAGE_PERMISSIONS;
    public static final String[] defaultGroup = STORAGE_PERMISSIONS;
    public static final String[] READ_PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    public static final String[] devicePermissions = READ_PHONE_STATE;
    public static final String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
    public static final String[] PHONE_IDENTIFY_PERMISSIONS = phonePermissions;
    public static final String[] callScreeningPermissions = {Manifest.permission.READ_CONTACTS};

    /** The application context, kept from the first request, for the checks that take none. */
    private static Context appContext;

    private PermissionHelper() {
    }

    /**
     * Told of the answer to one request. Each kind of answer has several names, one calling the
     * next, so that a callback overrides whichever it uses; the activity likewise.
     */
    public abstract static class PermissionCallback {
        private boolean showTip;

        public BaseActivity getActivity() {
            return getHostActivity();
        }

        public BaseActivity getHostActivity() {
            return hostActivity();
        }

        public BaseActivity hostActivity() {
            return getBaseActivity();
        }

        public BaseActivity getBaseActivity() {
            return null;
        }

        /** All the permissions are granted. */
        public void onPermissionResult(int requestCode, boolean granted) {
            onPermissionGranted(requestCode, granted);
        }

        public void onPermissionGranted(int requestCode, boolean granted) {
            onGranted(requestCode, granted);
        }

        public void onGranted(int requestCode, boolean granted) {
            onChooserAction(requestCode, granted);
        }

        public void onChooserAction(int requestCode, boolean granted) {
            onMenuAction(requestCode, !granted);
        }

        /** A chat menu's action: textChanged is false once the permissions are granted (ChatActionHandler). */
        public void onMenuAction(int requestCode, boolean textChanged) {
            refresh(requestCode, !textChanged);
        }

        public void refresh(int requestCode, boolean granted) {
            onResult(requestCode, granted);
        }

        public void onResult(int requestCode, boolean granted) {
            onRequestResult(requestCode, granted);
        }

        public void onRequestResult(int requestCode, boolean granted) {
            onPermissionGranted(requestCode);
        }

        public void onPermissionGranted(int requestCode) {
        }

        /** Some permission is refused, and may be asked for again. */
        public void onRefused(int requestCode) {
            onPermissionDenied(requestCode);
        }

        public void onPermissionDenied(int requestCode) {
            onPermissionRefused(requestCode);
        }

        public void onPermissionRefused(int requestCode) {
            onDenied(requestCode);
        }

        public void onDenied(int requestCode) {
            onCancel(requestCode);
        }

        public void onCancel(int requestCode) {
            onRequestCancelled(requestCode);
        }

        public void onRequestCancelled(int requestCode) {
            onRequestFailed(requestCode);
        }

        public void onRequestFailed(int requestCode) {
            showHint(requestCode);
        }

        public void showHint(int requestCode) {
        }

        /** Some permission is refused for good: only the app's settings can grant it now. */
        public void onPermanentlyDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
            onDenied(activity, requestCode, deniedPermissions);
        }

        public void onDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
            onPermissionRejected(activity, requestCode, deniedPermissions);
        }

        public void onPermissionRejected(BaseActivity activity, int requestCode, String[] deniedPermissions) {
            onPermissionsDenied(activity, requestCode, deniedPermissions);
        }

        public void onPermissionsDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
            onDeniedPermissions(activity, requestCode, deniedPermissions);
        }

        public void onDeniedPermissions(BaseActivity activity, int requestCode, String[] deniedPermissions) {
            onPermissionDenied(activity, requestCode, deniedPermissions);
        }

        /** The last name: shows the tip that leads to the settings, when the request asked for it. */
        public void onPermissionDenied(BaseActivity activity, int requestCode, String[] deniedPermissions) {
            if (showTip && activity != null && !activity.isFinishing()) {
                showSettingsTip(activity);
            }
        }
    }

    /** One request waiting for its answer in the activity (BaseActivity.addPermissionRequest). */
    public static class PermissionRequest {
        private final PermissionCallback callback;
        private final String[] permissions;
        private final int requestCode;

        public PermissionRequest(PermissionCallback callback, String[] permissions, int requestCode) {
            this.callback = callback;
            this.permissions = permissions;
            this.requestCode = requestCode;
        }

        public PermissionCallback getCallback() {
            return callback;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks for the permissions that are missing; with none missing the callback hears at once. */
    public static void requestPermissions(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        BaseActivity activity = callback.getActivity();
        callback.showTip = showTip;
        if (activity == null) {
            return;
        }
        appContext = activity.getApplicationContext();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(requestCode, true);
            return;
        }
        activity.addPermissionRequest(new PermissionRequest(callback, permissions, requestCode));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    public static void requestPermissions(PermissionCallback callback, String[] permissions, int requestCode) {
        requestPermissions(callback, permissions, requestCode, false);
    }

    public static void requestPermission(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        requestPermissions(callback, permissions, requestCode, showTip);
    }

    public static void requestPermission(PermissionCallback callback, String[] permissions, int requestCode) {
        requestPermissions(callback, permissions, requestCode, false);
    }

    public static void request(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        requestPermissions(callback, permissions, requestCode, showTip);
    }

    public static void request(PermissionCallback callback, String[] permissions, int requestCode) {
        requestPermissions(callback, permissions, requestCode, false);
    }

    public static void requestPermissionIfNeeded(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        requestPermissions(callback, permissions, requestCode, showTip);
    }

    public static void requestPermissionsWithRationale(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        requestPermissions(callback, permissions, requestCode, showTip);
    }

    public static void requestPermissionsWithTip(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        requestPermissions(callback, permissions, requestCode, showTip);
    }

    public static void registerCallback(PermissionCallback callback, String[] permissions, int requestCode, boolean showTip) {
        requestPermissions(callback, permissions, requestCode, showTip);
    }

    /** The activity's answer to a request made here (BaseActivity.onRequestPermissionsResult). */
    public static void handlePermissionResult(BaseActivity activity, PermissionRequest request, int[] grantResults) {
        if (request == null) {
            return;
        }
        PermissionCallback callback = request.getCallback();
        int requestCode = request.getRequestCode();
        List<String> denied = new ArrayList<>();
        for (String permission : request.getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionResult(requestCode, true);
            return;
        }
        String[] deniedPermissions = denied.toArray(new String[0]);
        if (shouldShowRequestPermissionRationale(activity, deniedPermissions)) {
            callback.onRefused(requestCode);
        } else {
            callback.onPermanentlyDenied(activity, requestCode, deniedPermissions);
        }
    }

    /** True when the system would still ask for one of the permissions (it was not refused for good). */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /** Offers to open the app's settings page, where a permission refused for good is granted. */
    public static void showSettingsTip(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_settings_tip)
                .setNegativeButton(R.string.permission_settings_cancel, null)
                .setPositiveButton(R.string.permission_settings_open, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()))))
                .show();
    }

    /** The kept context, or before any request the application's. */
    private static Context context() {
        return appContext != null ? appContext : SdkBootstrap.getAppContext();
    }

    public static boolean hasOverlayPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context() != null && Settings.canDrawOverlays(context()));
    }

    public static boolean hasFloatPermission() {
        return hasOverlayPermission();
    }

    /** Caller identification needs the call screening role (Android 10 and later). */
    public static boolean hasCallPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        RoleManager roleManager = context() == null ? null : context().getSystemService(RoleManager.class);
        return roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
    }

    /** The settings caller identification needs beside its permissions: showing over other apps. */
    public static boolean hasPhoneIdentifySetting() {
        return hasOverlayPermission();
    }

    /** Asks for caller identification's permissions, then for showing over other apps. */
    public static void requestPhoneIdentifyPermissions(BaseActivity activity, int requestCode) {
        requestPermissions(new PermissionCallback() {
            @Override
            public BaseActivity getActivity() {
                return activity;
            }

            @Override
            public void onPermissionResult(int code, boolean granted) {
                AppNavigator.requestOverlayPermission(activity, code);
            }
        }, PHONE_IDENTIFY_PERMISSIONS, requestCode, true);
    }
}
