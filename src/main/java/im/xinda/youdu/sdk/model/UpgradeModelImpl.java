/*
 * Tracks app upgrades: it fetches upgrade info from the server, merges it with the copy saved in
 * the upgrade cache, and downloads the APK for a version. downloadingTasks maps a version name to
 * its running OperationTask. downloadLatestApp uses that map to skip duplicates and to cancel
 * downloads of older versions. downloadApp registers its task there, blocks until the task
 * finishes, and removes it. A successful download is written back to the cache and announced with
 * "kDownloadApkResult". Fetch results are announced with "FetchUpgradeInfoComplted".
 */
package im.xinda.youdu.sdk.model;

import android.util.Pair;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.impl.UpgradeImpl;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.PackageUtils;
import im.xinda.youdu.sdk.lib.utils.StringUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.FileCache;
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher;
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask;
import im.xinda.youdu.sdk.utils.OperationManager.YDCallable;
import im.xinda.youdu.sdk.utils.TaskCallback;
import app.data.UpgradeChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UpgradeModelImpl extends YDUpgradeModel {
    private ModelManager modelManager;
    /**
     * A single shared slot, so each downloadApp call replaces the progress listener of any
     * download already running.
     */
    private TaskCallback downloadCallback;
    /**
     * Synchronized map; iterating its entry set still requires holding the map's lock, as
     * downloadLatestApp does.
     */
    private Map downloadingTasks = Collections.synchronizedMap(new HashMap<String, OperationTask>());
    /**
     * Set by both fetchUpgradeInfo and downloadApp; it keeps its last value between calls.
     */
    private UpgradeInfo currentUpgradeInfo = null;

    protected UpgradeModelImpl(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    private void notifyUpgradeInfoFetched(UpgradeInfo upgradeInfo, boolean isServerData) {
        NotificationCenter.post("FetchUpgradeInfoComplted", upgradeInfo, isServerData);
    }

    @Override
    public String downloadApp(final String downloadURL, final String versionName, final TaskCallback taskCallback) {

        UpgradeInfo retInfo = modelManager.getDataManager().getUpgradeCache().getSavedUpgradeInfo();
        // The saved record is only updated when it describes the same version being downloaded;
        // otherwise the download runs without touching the cache.
        final UpgradeInfo infoToDownload =
                (retInfo == null || !retInfo.getVersionName().equals(versionName)) ? null : retInfo;
        this.downloadCallback = taskCallback;
        OperationTask task = new OperationTask(new YDCallable<String>() {

            @Override
            public String call() {
                if (infoToDownload != null) {
                    // The saved record is reset before downloading so an interrupted download is
                    // not later taken as a finished APK.
                    infoToDownload.setIsDownloaded(false);
                    infoToDownload.setApkPath("");
                    modelManager.getDataManager().getUpgradeCache().saveUpgradeInfo(infoToDownload);
                }
                // For example, version "2.3.1" is saved as "youdu2.3.1.apk".
                String name = "youdu" + versionName + ".apk";
                String ret = modelManager.getDataManager().getUpgradeChecker().downloadApk(downloadURL, name,
                        new TaskCallback() {
                            public void notifyProgress(Integer progress) {
                                // Progress is forwarded as a Pair of version name and percentage
                                // to whichever callback is current at the time.
                                if (UpgradeModelImpl.this.downloadCallback != null)
                                    UpgradeModelImpl.this.downloadCallback.onFinished(new Pair<>(versionName,
                                            progress));

                            }


                            @Override
                            public void onFinished(Object arg0) {
                                notifyProgress((Integer) arg0);
                            }

                        });
                if (infoToDownload != null) {
                    // A non-empty path marks the APK as downloaded; an empty or null result leaves
                    // it marked not downloaded.
                    infoToDownload.setIsDownloaded(!StringUtils.isEmptyOrNull(ret));
                    infoToDownload.setApkPath(ret);
                    modelManager.getDataManager().getUpgradeCache().saveUpgradeInfo(infoToDownload);
                    UpgradeModelImpl.this.currentUpgradeInfo = infoToDownload;
                    if (infoToDownload.isApkDownloaded())
                        NotificationCenter.post("kDownloadApkResult", infoToDownload);
                }
                return ret;
            }
        });

        downloadingTasks.put(versionName, task);
        OperationDispatcher.submit(task);
        // Blocks until the task returns; the map entry is removed only after that, so
        // isDownloading stays true for the whole download.
        String ret = (String) task.get();
        downloadingTasks.remove(versionName);
        return ret;
    }


    @Override
    public void downloadLatestApp(final UpgradeInfo upgradeInfo, boolean isForceDownload) {
        if (DisplayUtils.isLatestVersion(YDApiClient.INSTANCE.getContext(), upgradeInfo)) {
            return;
        }

        if (upgradeInfo != null && upgradeInfo.isApkDownloaded())
            return;

        String versionName = upgradeInfo.getVersionName();
        // A forced request for a version that is already downloading is dropped.
        if (downloadingTasks.containsKey(versionName) && isForceDownload) {
            return;
        }

        Set<Map.Entry<String, OperationTask>> downloadTaskSet = downloadingTasks.entrySet();
        boolean isStartDownload = false;

        try {
            // Older downloads are cancelled in favour of this version
            List<String> willBeCanceledVersions = new ArrayList<>();
            synchronized (downloadingTasks) {
                for (Map.Entry<String, OperationTask> taskEntry : downloadTaskSet) {
                    String currentDownloadVersion = taskEntry.getKey();
                    // A negative comparison means the running download is older. For example, with
                    // "2.1" running and "2.2" requested, 2.1 is cancelled and 2.2 starts. With
                    // "2.2" running and a non-forced request for "2.2", nothing is cancelled and
                    // the map is not empty, so nothing starts.
                    if (DisplayUtils.compareVersions(currentDownloadVersion, versionName) < 0) {
                        OperationDispatcher.cancelTask(taskEntry.getValue());
                        willBeCanceledVersions.add(currentDownloadVersion);
                    }
                }
            }
            // Checked before the cancelled entries are removed, so a non-empty map with
            // cancellations still counts as a reason to start.
            isStartDownload = (downloadingTasks.size() == 0 || willBeCanceledVersions.size() > 0) ? true : false;

            for (String version : willBeCanceledVersions)
                downloadingTasks.remove(version);

        } catch (NumberFormatException ex) {
            Logger.error(ex);
        }

        if (!isStartDownload) return;
        // A forced download runs downloadApp directly and blocks this thread until it finishes.
        // Otherwise the UI's UpgradeImpl is asked on the main thread to handle it, and the request
        // is skipped when no UpgradeImpl is set.
        if (isForceDownload)

            AppSessionManager.getAccountModel().getUpgradeModel().downloadApp(upgradeInfo.getUrl(),
                    upgradeInfo.getVersionName(), null);
        else {
            TaskManager.getMainExecutor().post(new Task() {
                @Override
                public void run() {
                    UpgradeImpl upgrade = YDApiClient.INSTANCE.getUpgradeImpl();
                    if (upgrade != null)
                        upgrade.onDownloadApk(upgradeInfo.getUrl(), upgradeInfo.getVersionName());
                }
            });
        }
    }

    @Override
    public void fetchUpgradeInfo(final boolean isSilent) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                UpgradeInfo dbUpgradeInfo = modelManager.getDataManager().getUpgradeCache().getSavedUpgradeInfo();
                UpgradeChecker client = modelManager.getDataManager().getUpgradeChecker();

                // The non-short-circuit OR passes true when there is no saved record or when the
                // check is silent.
                UpgradeInfo serverUpgradeInfo = client.checkUpgrade(dbUpgradeInfo == null | isSilent);
                if (serverUpgradeInfo != null) {
                    currentUpgradeInfo = serverUpgradeInfo;
                    currentUpgradeInfo.setIsLocal(false);

                    // For the same version, the local download state and dialog time are carried
                    // over onto the server record so they are not lost when it is saved.
                    if (dbUpgradeInfo != null && serverUpgradeInfo.getVersionName().equals(dbUpgradeInfo.getVersionName())) {
                        currentUpgradeInfo.setApkPath(dbUpgradeInfo.getApkPath());
                        currentUpgradeInfo.setIsDownloaded(dbUpgradeInfo.isDownloaded());
                        currentUpgradeInfo.setLastShowDialogTime(dbUpgradeInfo.getLastShowDialogTime());
                    }

                    // Saved only when nothing was stored yet or the server reports an upgrade is
                    // needed.
                    if (dbUpgradeInfo == null || serverUpgradeInfo.isNeedUpgrade())
                        modelManager.getDataManager().getUpgradeCache().saveUpgradeInfo(currentUpgradeInfo);

                } else if (dbUpgradeInfo != null) {
                    currentUpgradeInfo = dbUpgradeInfo;
                    currentUpgradeInfo.setIsLocal(true);
                }

                // currentUpgradeInfo keeps any earlier value. If both lookups return null after an
                // earlier fetch, that earlier info is posted again with isServerData false.
                if (currentUpgradeInfo == null) return;
                notifyUpgradeInfoFetched(currentUpgradeInfo, serverUpgradeInfo != null ? true : false);
            }
        });
    }

    @Override
    public UpgradeInfo getUpgradeInfo() {
        // Reads the cache, not currentUpgradeInfo, so unsaved server info is not returned here.
        UpgradeInfo retInfo = modelManager.getDataManager().getUpgradeCache().getSavedUpgradeInfo();
        return retInfo;
    }

    @Override
    public boolean isDownloading(String version) {
        return downloadingTasks.containsKey(version) ? true : false;
    }

    @Override
    public boolean isNewVersion() {
        try {

            YDApiClient youduClient = YDApiClient.INSTANCE;
            String lastVersion = FileCache.getGlobal(youduClient.getContext()).getString("app:version");

            Integer lastAppVersionCode;
            if (lastVersion != null)
                lastAppVersionCode = Integer.parseInt(lastVersion);
            else
                lastAppVersionCode = 0;

            int curVersionCode = PackageUtils.getVersionCode(youduClient.getContext());

            if (lastAppVersionCode < curVersionCode) {
                modelManager.getSettingModel().isServerSupport2_6(true);
                FileCache.getGlobal(youduClient.getContext()).putString("app:version", curVersionCode + "");
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    @Override
    public void saveUpgradeInfo(UpgradeInfo upgradeInfo) {
        modelManager.getDataManager().getUpgradeCache().saveUpgradeInfo(upgradeInfo);
    }

}
