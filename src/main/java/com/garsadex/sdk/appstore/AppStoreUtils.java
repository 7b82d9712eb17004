/*
 * Answers app-store questions about single apps: where a partial download sits and its size,
 * whether an app is recommended, force-updated, lock-enabled or of type 1, and whether a
 * shortcut's target needs an update. Most checks read flag bits on AppInfo or look the app up
 * through AppStore.getInstance().getAppList(). sendBadge counts entries in that list and keeps the
 * last count it pushed under a global storage key.
 */
package com.garsadex.sdk.appstore;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.appstore.bean.RecommendInfo;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.storage.DataStorageManager;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.j.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppStoreUtils {
    private static final String TAG = "AppStoreUtils";

    /**
     * Resolves the garsadex-download folder under the external store path, creating that one level
     * with mkdir when it is absent; null is returned only when an exception is caught.
     */
    private static File getDownloadDir() {
        File downloadFile = null;
        String externalPath = StoreInfoManager.getInstance().getExternStorePath();
        try {
            File file = new File(externalPath + "/garsadex-download/");
            if (!file.exists()) {
                file.mkdir();
            }
            downloadFile = file;
        } catch (Exception e) {
            SFLogN.warn2(TAG, "getDownloadDir failed", "Make directory fail. ", e);
        }
        return downloadFile;
    }

    /**
     * Names the partial-download file by passing appMark concatenated with appId through a_2.b.a
     * and adding a .temp suffix; a null info falls back to tmp.temp.
     */
    protected static String makeTempFileName(AppInfo info) {
        if (info == null) {
            return "tmp.temp";
        }
        return String.format("%s.temp", new Object[]{a_2.b.a(info.appMark + info.appId)});
    }

    /**
     * Treats the existence of the temp file as a download in progress and writes its current
     * length into fileSize[0], so callers must pass an array of at least one element; on a false
     * result the array is left untouched.
     */
    public boolean isAppStateDownLoading(AppInfo appInfo, long[] fileSize) {
        if (appInfo == null) {
            return false;
        }
        File downloadDir = getDownloadDir();
        if (downloadDir == null) {
            return false;
        }
        File file = new File(downloadDir, makeTempFileName(appInfo));
        if (!file.exists()) {
            return false;
        }
        fileSize[0] = file.length();
        return true;
    }

    public static void sendBadge() {
        SFLogN.info(TAG, "TicketAuth Success sendBadge!");
        AppList appList = AppStore.getInstance().getAppList();
        if (appList == null) {
            SFLogN.error2(TAG, "sendBadge failed!", "mAppList is null");
            return;
        }
        List<AppList.AppListItem> listItems = new ArrayList();
        appList.copyTo(listItems);
        if (listItems.size() == 0) {
            SFLogN.error2(TAG, "sendBadge failed!", "AppList.AppListItem size is 0");
            return;
        }
        int badgeNumber = 0;
        for (AppList.AppListItem appListItem : listItems) {
            // Counts only entries whose appInfo.state equals 2; null items and null appInfo are
            // skipped.
            if (!(appListItem == null || appListItem.appInfo == null || appListItem.appInfo.state != 2)) {
                SFLogN.info(TAG, appListItem.appInfo.appName + "Update!");
                badgeNumber++;
            }
        }
        SFLogN.info(TAG, "badgeNumber is:" + badgeNumber);
        // Pushes only when the count differs from the stored string: stored "3" with count 3 skips
        // the push, while a first run with nothing stored and count 0 still sends 0 and saves "0".
        if (!String.valueOf(badgeNumber).equals(DataStorageManager.getInstance().getGlobalValue("need_update_badge_number"))) {
            AppStore.getInstance().updateBadgeNumber(badgeNumber);
            DataStorageManager.getInstance().setGlobalValue("need_update_badge_number", String.valueOf(badgeNumber));
        }
    }

    /**
     * A shortcut intent with no component or an empty package name yields false; otherwise
     * AppListUtil.isSafeAppNeedUpdate decides.
     */
    public static boolean isNeedUpdate(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            SFLogN.warn2(TAG, "ShortCut do not need update or failed!", "get ComponentName NULL by intent.getComponent()");
            return false;
        }
        String pn = cn.getPackageName();
        if (!TextUtils.isEmpty(pn)) {
            SFLogN.info(TAG, "checking shortcut need update or not.PackageName : %s", pn);
            return AppListUtil.isSafeAppNeedUpdate(pn);
        }
        SFLogN.warn2(TAG, "ShortCut do not need update or failed!", "get PackageName NUll or Empty by componentName.getPackageName()");
        return false;
    }

    /**
     * True only when recommend info exists for appId and its recommend state is exactly 1.
     */
    public static boolean isEmmRecommendApp(String appId) {
        RecommendInfo info = AppStore.getInstance().getAppList().getRecommendInfoById(appId);
        if (info == null) {
            return false;
        }
        if (info.getRecommendState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * For appType 1 the flag is bit 512 of appSettings, for every other type bit 16 of
     * distributeSettings; appSettings 0x300 on a type-1 app makes both this and
     * isAppRecommendedEmm true.
     */
    public static boolean isAppRecommendedPersonal(AppInfo info) {
        if (info == null) {
            return false;
        }
        boolean recommend = false;
        if (info.appType == 1) {
            if ((info.appSettings & 512) != 0) {
                recommend = true;
            }
            return recommend;
        }
        if ((info.distributeSettings & 16) != 0) {
            recommend = true;
        }
        return recommend;
    }

    /**
     * Same split, with bit 256 of appSettings for type 1 and bit 8 of distributeSettings
     * otherwise.
     */
    public static boolean isAppRecommendedEmm(AppInfo info) {
        if (info == null) {
            return false;
        }
        boolean recommend = false;
        if (info.appType == 1) {
            if ((info.appSettings & 256) != 0) {
                recommend = true;
            }
            return recommend;
        }
        if ((info.distributeSettings & 8) != 0) {
            recommend = true;
        }
        return recommend;
    }

    /**
     * Reads bit 32 of distributeSettings whatever the appType.
     */
    public static boolean isAppNativeLockEnable(AppInfo info) {
        if (info == null) {
            return false;
        }
        if ((info.distributeSettings & 32) != 0) {
            return true;
        }
        return false;
    }

    /**
     * distributeSettings 12 sets bits 4 and 8, so this and the non-type-1 Emm check both pass.
     */
    public static boolean isAppForeUpdate(AppInfo info) {
        return info != null && (info.distributeSettings & 4) != 0;
    }

    /**
     * Type 1 is the same value that switches the recommendation checks to appSettings; an unknown
     * id or a missing appInfo yields false.
     */
    public static boolean isH5App(String appId) {
        if (TextUtils.isEmpty(appId)) {
            SFLogN.error2(TAG, "isH5App done failed!", "id is null or empty");
            return false;
        }
        AppList.AppListItem appItem = AppStore.getInstance().getAppList().getItemByAppId(appId);
        if (appItem == null) {
            return false;
        }
        AppInfo appInfo = appItem.appInfo;
        return (appInfo == null || appInfo.appType != 1) ? false : true;
    }

    /**
     * info must be non-null because its appId is read unconditionally; true only when the
     * personal-desk value is 1.
     */
    public static boolean isPersonalAreaRecommended(AppInfo info) {
        boolean ret = false;
        RecommendInfo recommendInfo = AppStore.getInstance().getAppList().getRecommendInfoById(info.appId);
        if (recommendInfo != null && recommendInfo.getRecommendPersonalDesk() == 1) {
            ret = true;
        }
        return ret;
    }
}
