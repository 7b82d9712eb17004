/*
 * Static helpers for checks on related packages and for handing files to other apps. Signature and
 * installer checks compare packages against this app's own package. The phone and tablet client
 * packages are detected by resolving a fixed service action. Stored values for those packages come
 * from DataStorageManager: app marks, and install times that are matched against the system's last
 * update time. getUriForFile builds a URI that can be put on an intent, and grantUriPermission
 * then gives read access to each activity that resolves that intent.
 */
package com.garsadex.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.appstore.SFFileProvider;
import com.garsadex.sdk.storage.DataStorageManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class EMMUtils {


    private final static String TAG = "EMMUtils";

    /**
     * The first package comes from GarsadexCore's context, not from packageManager. The result is
     * true only on SIGNATURE_MATCH, so a missing package or a different signer gives false.
     */
    public static boolean checkSignatures(PackageManager packageManager, String emmPackageName) {

        return packageManager.checkSignatures(GarsadexCore.getContext().getPackageName(), emmPackageName) == PackageManager.SIGNATURE_MATCH;
    }
    /**
     * Puts getLanguage's result into a one-key JSON object, e.g. {"language":"en_US"}. The value
     * is always zh_CN or en_US.
     */
    public static String getKOptionsAuthLanguageData(Context context) {
        String language = getLanguage(context);

        return String.format("{\"language\":\"%s\"}", language);
    }

    /**
     * Uses contains rather than equals, so any language code holding "zh" or "en" matches. Every
     * other language, e.g. "fr", falls back to zh_CN.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.contains("zh")) { // 只要是中文,就默认是中国
            return "zh_CN";
        }
        else if (language.contains("en")) {
            return "en_US";
        }
        return "zh_CN"; // 默认为中文
    }


    /**
     * @return app version信息
     */
    public static String getSafeAppMark(PackageInfo packageInfo) {
        // Client packages read their mark from stored data. Other packages read a meta-data
        // string. The result is null when packageInfo, applicationInfo or metaData is null, or
        // when the key is absent.
        if (packageInfo == null) return null;
        if (isEasyConnect(packageInfo.packageName)) {
            return DataStorageManager.getInstance().getComponentAppMark(packageInfo.packageName);
        }
        else {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getString("com.garsadex.easyapp.version");
            }
        }

        return null;
    }

    public static Uri getUriForFile(Context context, File file) {
        // Logs and returns null for a null context, a null file or a file that does not exist, so
        // callers must handle null.
        if (context == null || file == null || !file.exists()) {
            SFLogN.error(TAG, "get Uri from file Fail!");
            return null;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = SFFileProvider.getUriForFile(context, context.getPackageName() + ".garsadex.sdk.appstore.fileProvider", file);

        } else {
            uri = Uri.parse("file://" + file.getAbsolutePath());
        }
        return uri;
    }

    public static void grantUriPermission(Context context, Intent intent, Uri uri) {
        if (context == null || intent == null || uri == null) {
            SFLogN.error(TAG, "grant uri permission Fail!");
            return;
        }
        // The intent is only used to find handlers. Read permission goes to the package of every
        // activity that matches with MATCH_DEFAULT_ONLY, and nothing is granted if none matches.
        List<ResolveInfo> resInfoList =
                context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * @return 是否为管理应用apk
     */
    public static boolean isAdminApk(String packageName) {
        // True only for the two fixed admin package names. A null name gives false, because
        // TextUtils.equals accepts null.
        return TextUtils.equals("com.garsadex.emm.deviceadmin", packageName)
                || TextUtils.equals("com.garsadex.emm.huaweiadmin", packageName);
    }

    /**
     * Tries two tests in order: first whether this app is the recorded installer, then whether the
     * stored install time lies near the system's last update time.
     */
    public static boolean isComponentInstallByAWork(Context context, String packageName) {
        // The installer check looks at the package that was passed in.
        if (isInstallerOf(context, packageName)) {
            return true;
        }
        // 记录的EC安装时间与EC实际更新时间接近时, 视为由本应用安装
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            long ecInstallTime = DataStorageManager.getInstance().getComponentInstallTime(packageName);
            SFLogN.info(TAG, "EC install time by awork:" + ecInstallTime);
            // A stored time of zero or below means no install was recorded, so the answer is false
            // without looking up the package.
            if (ecInstallTime <= 0) return false;
            long recordTime = pm.getPackageInfo(packageName, 0).lastUpdateTime;
            // Times are compared in the units of lastUpdateTime, milliseconds, so 300000 is five
            // minutes. E.g. stored 1,000,000 and updated 1,200,000 differ by 200,000 and count as
            // installed here.
            long timeOff = Math.abs(recordTime - ecInstallTime);
            SFLogN.info(TAG, "EC安装时间误差:%s秒", timeOff);
            if (timeOff > 300000) { // 允许误差5分钟
                return false;
            }
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            // The package is not installed, so it cannot have been installed by this app.
            return false;
        }
    }

    /**
     * 是否安装了EasyConnect
     */
    public static boolean isECInstalled(Context ctx) {
        // Detection relies on the package declaring a service for the fixed action; an installed
        // package without such a service reads as absent.
        String interSVPN = EMMUtils.resolveECPackageIn(ctx, "com.garsadex.vpn.client.phone");
        if (TextUtils.isEmpty(interSVPN)) {
            return false;
        }
        return true;
    }

    /**
     * 是否安装了EasyConnect pad版
     */
    public static boolean isECTabletInstalled(Context ctx) {
        String interSVPN = EMMUtils.resolveECPackageIn(ctx, "com.garsadex.vpn.client.tablet");
        if (TextUtils.isEmpty(interSVPN)) {
            return false;
        }
        return true;
    }

    /**
     * Exact match on the phone or tablet client package names; getSafeAppMark uses it to choose
     * the stored mark.
     */
    public static boolean isEasyConnect(String packageName) {
        return TextUtils.equals("com.garsadex.vpn.client.phone", packageName)
                || TextUtils.equals("com.garsadex.vpn.client.tablet", packageName);
    }

    public static boolean isInstallerPackageAWork(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            // Always checks the phone client package, whatever the caller's context. Any
            // exception, including a missing package, falls through to false.
            String SDKinstallSource = pm.getInstallerPackageName("com.garsadex.vpn.client.phone");
            SFLogN.info(TAG, "Installer PackageName:" + SDKinstallSource);
            if (TextUtils.equals(SDKinstallSource, context.getPackageName()))
                return true;
        } catch (Exception ignored) {
        }
        return false;
    }


    private static boolean isInstallerOf(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            // A null installer name, reported when it is unknown, never equals this package.
            // Exceptions are turned into false.
            return TextUtils.equals(pm.getInstallerPackageName(packageName), context.getPackageName());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Returns the first given name that owns a service answering the action. Order follows the
     * queryIntentServices results, not pkgNames, and the result is null when nothing matches.
     */
    private static String resolveECPackageIn(Context ctx, String... pkgNames) {
        Intent intent = new Intent("com.garsadex.vpn.l3vpn.service.SvpnService");

        List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo info : resolveInfos) {
            for (String pkgName : pkgNames) {
                if (pkgName.equals(info.serviceInfo.packageName)) {
                    return pkgName;
                }
            }
        }

        return null;
    }
}
