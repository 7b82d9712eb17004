/*
 * Answers platform-version questions from Build.VERSION and checks whether an installed app
 * declares this SDK in its manifest meta-data. Several methods return fixed values and read no
 * device state.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.utils.SFLogN;

public class BuildCompat {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Any Throwable while reading the field falls back to 0, which every caller here treats as a
     * release build.
     */
    public static int getPreviewSdkInt() {
        try {
            return Build.VERSION.PREVIEW_SDK_INT;
        } catch (Throwable e) {
            // Field unavailable: treat as a non-preview build
        }
        return 0;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean isAtLeastNougatMr1OrPreview() {
        // SDK_INT 25 with preview 1 gives true; 25 with preview 0 gives false; 26 or higher gives
        // true whatever the preview value.
        return (Build.VERSION.SDK_INT == 25 && getPreviewSdkInt() > 0) || Build.VERSION.SDK_INT > 25;
    }

    /**
     * These four methods ignore the device and return constants, so their callers always take the
     * same branch.
     */
    public static boolean isRestricted() {
        return false;
    }

    public static boolean isSupportedPrimary() {
        return true;
    }

    public static boolean isSupportedSecondary() {
        return true;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    /**
     * Returns false for a null manager, an empty package name, a package that is not installed, or
     * an app with no meta-data. Otherwise it returns true when at least one of three meta-data
     * strings is non-empty.
     */
    public static boolean hasGarsadexSdk(final PackageManager packageManager, final String appPackageName) {
        if (packageManager == null) {
            SFLogN.warn2("BuildCompat", appPackageName + "not contain examplecorp sdk.", "packageManager is null.");
            return false;
        }
        if (TextUtils.isEmpty(appPackageName)) {
            SFLogN.warn2("BuildCompat", "not contain examplecorp sdk.", "appPackageName is empty.");
            return false;
        }
        try {
            // Without GET_META_DATA the returned ApplicationInfo would not have metaData filled
            // in, and the check below would always fail.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            BaseBundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                SFLogN.warn2("BuildCompat", "not secure app", appPackageName + " not have examplecorp sdk.");
                return false;
            }
            String hostData = metaData.getString("host_data", null);
            String injectSdkVersion = applicationInfo.metaData.getString("com.garsadex.inject.easyapp_sdk_version", null);
            String garsadexSdkVersion = applicationInfo.metaData.getString("garsadex_sdk_version", null);
            SFLogN.info("BuildCompat", "hostData: " + hostData
                    + "  injectSdkVersion: " + injectSdkVersion
                    + "  garsadexSdkVersion:" + garsadexSdkVersion);

            // All three values must be empty to fail. For example, only garsadex_sdk_version set
            // to any non-empty string is enough for true.
            if (TextUtils.isEmpty(hostData) && TextUtils.isEmpty(injectSdkVersion)
                    && TextUtils.isEmpty(garsadexSdkVersion)) {
                return false;
            }

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            SFLogN.error2("BuildCompat", appPackageName + "not contain examplecorp sdk.",
                    "packageManager.getApplicationInfo error", e);
        }

        return false;
    }
}
