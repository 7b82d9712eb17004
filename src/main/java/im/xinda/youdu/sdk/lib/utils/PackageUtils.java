package im.xinda.youdu.sdk.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's package name, data folder and version as the package manager has them.
 */
public class PackageUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPackageDataDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    /**
     * 0 when the package manager does not know the app.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package manager does not know the app.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version name with the version code, e.g. "3.2.1.3021".
     */
    public static String getVersionCodeName(Context context) {
        return getVersionName(context) + "." + getVersionCode(context);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
