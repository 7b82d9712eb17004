/*
 * Drives the app-upgrade prompt. checkUpgrade registers this singleton's notification handlers and
 * asks the upgrade model to fetch upgrade info, and the FetchUpgradeInfoComplted handler decides
 * whether to offer the upgrade. The offer waits through an SdkBootstrap callback for a suitable
 * activity, then shows an icon dialog whose button installs an already downloaded APK or starts a
 * download on the global executor. The shared dialogShowing flag stops presentUpgradeDialog from
 * opening while a prompt is up. The time of each shown prompt is saved and used to limit how often
 * it reappears.
 */
package app.chat.view;

import im.xinda.youdu.R;

import app.activity.SdkBootstrap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.sdk.lib.notification.NotificationCenter;
import im.xinda.youdu.sdk.lib.notification.NotificationHandler;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.lib.utils.FileUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.activities.DBMigrationActivity;
import im.xinda.youdu.ui.activities.LaunchPermissionActivity;
import im.xinda.youdu.ui.activities.LoginActivity;
import im.xinda.youdu.ui.dialog.DialogButtonClick;
import im.xinda.youdu.ui.widget.UpgradeNotifier;

import app.dialog.AlertDialogBuilder;
import app.dialog.IconDialog;

import java.io.File;
import java.util.Date;


public class UpgradeManager {
    private static UpgradeManager instance;

    private UpgradeInfo upgradeInfo = null;
    /**
     * Set by checkUpgrade before fetching and read when the result arrives; true bypasses the time
     * limits.
     */
    private boolean forceCheck = false;
    private boolean dialogShowing = false;

    private UpgradeManager() {
    }

    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private void didFetchUpgradeInfo(UpgradeInfo info, boolean isCurrentNewest) {
        if (info == null) {
            return;
        }

        // Kept for the dialog, download and install steps, which all read this field and assume it
        // is non-null.
        upgradeInfo = info;
        if ((upgradeInfo.isNeedUpgrade())
                && (!DisplayUtils.isLatestVersion(SdkBootstrap.getAppContext(), info))) {
            // 2 * 3600 * 1000 is 7,200,000 ms. Example: a forced upgrade last shown at 09:00 is
            // skipped at 10:30 (before 11:00) and shown at 11:01; a non-forced one last shown
            // earlier the same day is skipped unless forceCheck is set.
            if (forceCheck || (upgradeInfo.isForce() && (upgradeInfo.getLastShowDialogTime().getTime() + 2 * 3600 * 1000 < System.currentTimeMillis()))
                    || !DisplayUtils.isSameDay(upgradeInfo.getLastShowDialogTime(), new Date())) {
                // 为了避免在一天内内向用户推出过多的升级对话框，
                // 对于非强制升级的更新，每天只弹出一次对话框，
                // ［强制升级］的情况下，每 2 个小时不同提醒一次，避免给用户造成骚扰
                showUpgradeDialog();
            }
        }

        // When the server reports no newer version and the installed one is latest, the APK
        // download folder is deleted off the main thread.
        if (isCurrentNewest && DisplayUtils.isLatestVersion(SdkBootstrap.getAppContext(), info)) {
            // clean downloaded file
            TaskManager.getGlobalExecutor().post(new Task() {
                @Override
                public void run() {
                    FileUtils.deleteDirectory(new File(FileUtils.APK_PATH));
                }
            });
        }
    }

    private void downloadApk(final boolean isWifiActive) {
        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // Reads upgradeInfo when the task runs, so it uses whatever info is current at
                // that moment.
                YDApiClient.INSTANCE.getModelManager().getUpgradeModel().downloadLatestApp(upgradeInfo, isWifiActive);
            }
        });
    }

    private void installOrDownload() {
        if (upgradeInfo.isApkDownloaded()) {
            installDownloadedApk();
        } else {
            downloadApk(false);
        }
    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }

        return instance;
    }

    private void installDownloadedApk() {
        String apkPath = this.upgradeInfo.getApkPath();
        AppNavigator.installApk(SdkBootstrap.getAppContext(), apkPath);
    }

    /**
     * Any button press clears the flag first. "close" starts a background download only while
     * Wi-Fi is active; update-now installs or downloads right away.
     */
    private void onUpgradeDialogButton(String btn) {
        this.dialogShowing = false;

        if (btn.equals(ResourceUtils.getFormattedString(R.string.update_now))) {
            installOrDownload();
        } else if (btn.equals("close")) {
            if (DisplayUtils.isWifiActive(SdkBootstrap.getAppContext())) {
                downloadApk(true);
            }
        }
    }

    private void onUpgradeDialogDismiss(DialogInterface dialog) {
        // Dismissal by back press or outside touch also clears the flag, so a later offer can
        // appear.
        this.dialogShowing = false;
    }

    private void onConfirmDialogClick(String accountID, String version, String btn) {
        if (btn.equals(ResourceUtils.getFormattedString(R.string.ok))) {
            UpgradeNotifier.upgrade(accountID, version);
        }

        // Cleared for every button, not only OK.
        this.dialogShowing = false;
    }

    /**
     * The dialog waits until SdkBootstrap passes an activity that stays. A screen that goes away
     * is waited out: a finishing one, or the login screen, which stays current after the login
     * until the main screen that it started pauses it; the offer is asked for again a moment
     * later, so that it shows on the screen that follows.
     */
    private void showUpgradeDialog() {
        SdkBootstrap.registerCallback(new TaskCallback() {
            @Override
            public void onFinished(Object param) {
                showDialog((Activity) param);
            }

            public void showDialog(Activity activity) {
                Logger.info("showDialog but currentActivity is null");
                if (activity.isFinishing() || activity instanceof LoginActivity) {
                    TaskManager.getMainExecutor().postDelayed(new Task() {
                        @Override
                        public void run() {
                            showUpgradeDialog();
                        }
                    }, 100);
                    return;
                }
                SdkBootstrap.markCallbackFinished(this);
                UpgradeManager.this.presentUpgradeDialog(this, activity);
            }
        });

    }

    /**
     * On the permission or database-migration screen the offer is dropped without a retry from
     * here, since the caller has already marked its callback finished.
     */
    public void presentUpgradeDialog(TaskCallback callback, Activity activity) {
        String message = ResourceUtils.getFormattedString(R.string.new_version_description,
                upgradeInfo.getVersionName(), upgradeInfo.getUpgradeDesc());

        if ((activity instanceof LaunchPermissionActivity)
                || (activity instanceof DBMigrationActivity)) {
            return;
        }

        if (!dialogShowing) {
            Dialog dialog = new IconDialog(activity)
                    .setTitleText(ResourceUtils.getFormattedString(R.string.new_version_title))
                    .setIconRes(R.drawable.upgrade)
                    .setContent(message)
                    .setButtonText(ResourceUtils.getFormattedString(R.string.update_now))
                    .setButtonListener((String btn) -> onUpgradeDialogButton(btn));

            dialog.setOnDismissListener((DialogInterface d) -> onUpgradeDialogDismiss(d));
            dialog.show();
            SdkBootstrap.markCallbackFinished(callback);
            // Set after show, and cleared only by the dialog's button or dismiss listeners.
            dialogShowing = true;

            // Saving the show time feeds the two-hour and same-day checks in didFetchUpgradeInfo.
            upgradeInfo.setLastShowDialogTime(new Date());
            YDApiClient.INSTANCE.getModelManager().getUpgradeModel().saveUpgradeInfo(upgradeInfo);
        }
    }

    public void checkUpgrade(boolean forced) {
        // Must be set before the fetch so the completion handler sees this call's mode.
        this.forceCheck = forced;
        NotificationCenter.clearHandlers(this);
        NotificationCenter.scanHandlers(this);

        if (forced) {
            YDApiClient.INSTANCE.getModelManager().getUpgradeModel().fetchUpgradeInfo(true);
        } else {
            YDApiClient.INSTANCE.getModelManager().getUpgradeModel().fetchUpgradeInfo(false);
        }
    }

    public void onNewVersionPrompt(Context context, DialogButtonClick fromCheck) {
    }

    /**
     * Returns true only when the flavor allows upgrades, the context is an activity that is not
     * finishing, and the model reports a new version; only then are shortcuts added and the prompt
     * hook called.
     */
    public boolean tryShowNewVersionPrompt(Context context, DialogButtonClick fromCheck) {
        if (context.getResources().getBoolean(R.bool.flavor_no_upgrade)) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return false;
        }
        boolean shouldShowShortcutsGuide = YDApiClient.INSTANCE.getModelManager()
                .getUpgradeModel()
                .isNewVersion();
        if (!shouldShowShortcutsGuide) {
            return false;
        }
        ShortcutHelper.INSTANCE.addShortcuts(context);
        onNewVersionPrompt(context, fromCheck);
        return true;
    }

    public void showConfirmDialog(Context ctx, String accountID, String version) {
        new AlertDialogBuilder(ctx)
                .setMessage(ResourceUtils.getFormattedString(R.string.confirm_upgrade_message, version + ")"))
                .setPositiveButton(ResourceUtils.getFormattedString(R.string.ok))
                .setNegativeButton(ResourceUtils.getFormattedString(R.string.cancel))
                .setOnButtonClickListener((String btn) -> onConfirmDialogClick(accountID, version, btn))
                .show();
        // Marks a dialog as showing so an upgrade offer does not open on top of it;
        // onConfirmDialogClick clears the flag.
        dialogShowing = true;
    }
}
