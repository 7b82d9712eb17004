/*
 * Abstract contract for handling upgrades: reading and saving the stored UpgradeInfo, fetching it,
 * checking the version and downloading the app package. Every behaviour is left to a subclass.
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.utils.TaskCallback;

public abstract class YDUpgradeModel {

    /**
     * Public string keys whose values are fixed as written, so code matching on them must use
     * these exact spellings.
     */
    public static final String kFetchUpgradeInfoComplted = "FetchUpgradeInfoComplted";
    public static final String kDownloadApkResult = "kDownloadApkResult";

    protected YDUpgradeModel() {
    }

    public abstract UpgradeInfo getUpgradeInfo();

    public abstract void saveUpgradeInfo(UpgradeInfo upgradeInfo);

    public abstract void fetchUpgradeInfo(boolean needsChecking);

    public abstract boolean isNewVersion();

    public abstract boolean isDownloading(String fileMd5);

    public abstract String downloadApp(String fileId, String fileMd5, TaskCallback<Pair<String, Integer>> downloadCompleted);

    public abstract void downloadLatestApp(UpgradeInfo upgradeInfo, boolean force);
}
