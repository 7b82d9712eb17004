/*
 * Runs an app upgrade download and shows its state in one system notification. startUpgrade goes
 * through the lazily created singleton to checkUpgrade, which either shows a hint, opens the
 * installer for an APK that is already downloaded, or leads by way of a dialog or promptDownload
 * to downloadApp2. downloadApp2 does the download on the global executor: beginDownload posts the
 * notification, progress callbacks update it through updateProgress, and the result ends in
 * showDownloadComplete or showDownloadFailed. The singleton's appName, downloadUrl and progress,
 * plus the builder stored in notificationBuilders, carry state between these steps, so updates
 * only show once postNotification has stored a builder. The builder is a platform
 * Notification.Builder on O and above and a NotificationCompat.Builder below, so each update
 * checks its type with instanceof.
 */
package im.xinda.youdu.ui.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import core.ActivityProvider;

import util.AppInfo2;
import app.chat.helper.ChatUiHelper;
import util.DensityUtils;
import app.chat.helper.ResourceUtils;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.MainActivity;

import app.dialog.AlertDialogBuilder;

import app.dialog2.ActivityNavigator;

public class UpgradeDownloadNotifier {

    /**
     * One ID is shared by every post, update and cancel, and it is also the key into
     * notificationBuilders and the PendingIntent request code, so at most one upgrade notification
     * exists at a time.
     */
    private static final int UPGRADE_NOTIFICATION_ID = -100;

    /**
     * Set by beginDownload, which downloadApp2 calls with the version string, and reset to null by
     * showDownloadFailed and showDownloadComplete; it is used in the notification texts and the
     * retry intent.
     */
    private String appName;
    /**
     * Saved when the download starts so the failure notification's retry intent can carry it.
     */
    private String downloadUrl;
    private int progress;
    /**
     * Holds either kind of builder under UPGRADE_NOTIFICATION_ID, so later updates change the same
     * builder and post it again instead of building a new notification.
     */
    private SparseArray notificationBuilders = null;
    private NotificationManager notificationManager = null;

    private UpgradeDownloadNotifier() {
        notificationManager = (NotificationManager) ActivityProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilders = new SparseArray();
    }

    /**
     * Dropping the stored builder turns later updateProgressNotification and show* calls into
     * no-ops until postNotification stores a new one.
     */
    private void cancelNotification(int id) {
        notificationManager.cancel(id);
        notificationBuilders.remove(id);
    }

    public static void startUpgrade(String url, String version) {
        getInstance().checkUpgrade(url, version);
    }


    private static UpgradeDownloadNotifier instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances, each with its own
     * builder map.
     */
    public synchronized static UpgradeDownloadNotifier getInstance() {
        if (instance == null) {
            instance = new UpgradeDownloadNotifier();
        }
        return instance;
    }

    /**
     * Returns Object because the two branches build unrelated types, and callers must check with
     * instanceof. On O and above the builder starts with an empty progress bar out of 100 and does
     * not auto-cancel; below O it auto-cancels, uses high priority and has no bar until the first
     * update.
     */
    private Object createNotificationBuilder(Context context, String tickerText, String contentTitle, String contentText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder builder = new Notification.Builder(context, "youdu_channel_03")
                    .setSmallIcon(R.drawable.icon_)
                    .setLargeIcon(ChatUiHelper.INSTANCE.getBitmapG())
                    .setTicker(tickerText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setProgress(100, 0, false);

            // The channel is created again on every call with the same ID. Its sound is null, so
            // the frequent progress re-posts make no noise.
            NotificationChannel mChannel = new NotificationChannel("youdu_channel_03", "ProgressNotification", android.app.NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setSound(null, null);

            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.argb(255, 0xff, 0xff, 0xff));
            notificationManager.createNotificationChannel(mChannel);

            return builder;

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "youdu_channel_03")
                    .setSmallIcon(R.drawable.icon_)
                    .setLargeIcon(ChatUiHelper.INSTANCE.getBitmapG())
                    .setContentTitle(contentTitle)
                    .setContentText(contentText);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(tickerText);
            builder.setAutoCancel(true);

            builder.setLights(Color.argb(255, 0xff, 0xff, 0xff), 1000, 3000); //闪光
            builder.setPriority(Notification.PRIORITY_HIGH);//高优先级

            return builder;
        }
    }

    /**
     * choice is compared with the localized button text, so any other value, such as cancel, does
     * nothing.
     */
    private void onDownloadConfirmed(String url, String version, String choice) {
        if (choice.equals(ResourceUtils.getString(R.string.upgrade_download_confirm))) {
            downloadApp2(url, version);
        }
    }

    /**
     * Only the "upgrade now" text goes on to promptDownload; any other choice ends the flow.
     */
    private void onUpgradeConfirmed(String url, String version, String choice) {
        if (choice.equals(ResourceUtils.getString(R.string.upgrade_now))) {
            promptDownload(url, version);
        }
    }

    /**
     * Returns without effect if no builder is stored, for example before beginDownload. progress
     * is on a 0 to 100 scale; a value of 42 fills 42 of the 100 units of the bar.
     */
    private void updateProgressNotification(String title, String message, int progress) {
        Object builder = notificationBuilders.get(UPGRADE_NOTIFICATION_ID);
        if (builder == null) {
            return;
        }

        if (builder instanceof Notification.Builder) {
            ((Notification.Builder) builder).setContentTitle(title).
                    setContentText(message).setProgress(100, progress, false);
            notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((Notification.Builder) builder).build());
        } else if (builder instanceof NotificationCompat.Builder) {
            ((NotificationCompat.Builder) builder).setContentTitle(title).
                    setContentText(message).setProgress(100, progress, false);
            notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((NotificationCompat.Builder) builder).build());
        }

    }

    /**
     * On tablets the download waits for confirmation in the current activity, and nothing happens
     * if there is no activity. On other devices it starts at once.
     */
    public void promptDownload(final String url, final String version) {
        if (DensityUtils.isTablet()) {
            if (ActivityProvider.getCurrentActivity() != null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActivityProvider.getCurrentActivity());
                builder.setTitle(ResourceUtils.getString(R.string.upgrade_title))
                        .setPositiveText(ResourceUtils.getString(R.string.upgrade_download_confirm))
                        .setNegativeText(ResourceUtils.getString(R.string.cancel))
                        .setOnConfirmListener((choice) -> onDownloadConfirmed(url, version, choice))
                        .show();
            }
        } else {
            downloadApp2(url, version);
        }
    }

    /**
     * downloadApp blocks until the download ends and returns the file path, so the whole sequence
     * runs off the calling thread.
     */
    public void downloadApp2(final String url, final String version) {
        TaskManager.getGlobalExecutor().post(new Task() {

            private void onProgress(Pair<String, Integer> state) {
                updateProgress(state.first, state.second);
            }

            @Override
            public void run() {
                // downloadUrl and beginDownload come before downloadApp so that the builder exists
                // before the first progress callback and the failure intent has the URL.
                downloadUrl = url;
                beginDownload(version);
                progress = -1;
                String filePath = YDApiClient.INSTANCE.getModelManager().getUpgradeModel().downloadApp(url, version, state -> onProgress(state));
                // Only a non-null path ending in ".apk" counts as success; null or a path such as
                // "x.tmp" goes to the failure notification.
                if (filePath != null && filePath.endsWith(".apk")) {
                    showDownloadComplete(filePath);
                } else {
                    showDownloadFailed();
                }
            }
        });
    }

    /**
     * Checks in order: whether this version is already downloading, whether its APK is already
     * downloaded, and then the appName-keyed downloading check that decides between a dialog and
     * promptDownload.
     */
    public void checkUpgrade(String url, String version) {
        YDApiClient instance_ = YDApiClient.INSTANCE;
        if (instance_.getModelManager().getUpgradeModel().isDownloading(version)) {
            if (ActivityProvider.getCurrentActivity() != null) {
                ((BaseActivity) ActivityProvider.getCurrentActivity()).showHint(ResourceUtils.getFormattedString(R.string.upgrade_already_downloading_msg, version), true);
            }
            return;
        }

        UpgradeInfo upgradeInfo = instance_.getModelManager().getUpgradeModel().getUpgradeInfo();
        // Needs a matching version name and the downloaded flag; the installer then opens from the
        // stored path with no new download.
        if (upgradeInfo != null && upgradeInfo.getVersionName().equals(version) && upgradeInfo.isApkDownloaded()) {
            // already downloaded
            ActivityNavigator.installFile(ActivityProvider.getContext(), upgradeInfo.getApkPath());
            return;
        }

        // When this reports downloading, the user is asked to upgrade now, and confirming still
        // goes through promptDownload.
        boolean downloading = instance_.getModelManager().getUpgradeModel().isDownloading(getAppName());

        if (downloading) {
            if (ActivityProvider.getCurrentActivity() != null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActivityProvider.getCurrentActivity());
                builder.setTitle(ResourceUtils.getFormattedString(R.string.upgrade_waiting_download_msg, getAppName(), version))
                        .setNegativeText(ResourceUtils.getString(R.string.cancel))
                        .setPositiveText(ResourceUtils.getString(R.string.upgrade_now))
                        .setPositiveColor(Color.RED)
                        .setOnConfirmListener((choice) -> onUpgradeConfirmed(url, version, choice))
                        .show();
            }
        } else {
            promptDownload(url, version);
        }

    }


    public String getAppName() {
        return appName;
    }

    /**
     * Turns the existing notification into a tappable failure entry. Tapping opens MainActivity
     * with the DOWNLOAD_APK_NOTIFICATION action and url and name extras. FLAG_UPDATE_CURRENT
     * replaces the extras of an earlier pending intent with the same request code, and
     * setProgress(0, 0, false) removes the bar.
     */
    public void showDownloadFailed() {
        Object builder = notificationBuilders.get(UPGRADE_NOTIFICATION_ID);
        if (builder != null) {
            Intent intent = new Intent(ActivityProvider.getContext(), MainActivity.class);
            intent.setAction("DOWNLOAD_APK_NOTIFICATION");
            intent.putExtra("url", downloadUrl);
            intent.putExtra("name", appName);

            PendingIntent failedIntent = PendingIntent.getActivity(ActivityProvider.getContext(),
                    UPGRADE_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (builder instanceof Notification.Builder) {
                ((Notification.Builder) builder).setContentIntent(failedIntent).
                        setContentIntent(failedIntent).setContentTitle(AppInfo2.decorateTitle(ResourceUtils.getString(R.string.download_failed))).
                        setContentText(ResourceUtils.getFormattedString(R.string.retry_download_hint, appName)).setAutoCancel(true).
                        setWhen(System.currentTimeMillis()).setProgress(0, 0, false);
                notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((Notification.Builder) builder).build());
            } else if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setContentIntent(failedIntent).
                        setContentIntent(failedIntent).setContentTitle(AppInfo2.decorateTitle(ResourceUtils.getString(R.string.download_failed))).
                        setContentText(ResourceUtils.getFormattedString(R.string.retry_download_hint, appName)).setAutoCancel(true).
                        setWhen(System.currentTimeMillis()).setProgress(0, 0, false);
                notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((NotificationCompat.Builder) builder).build());
            }
        }

        // Cleared even when no builder existed, so it never outlives one download attempt.
        appName = null;
    }


    /**
     * If no install intent can be built for the file, falls back to the failure notification.
     * Otherwise it posts a completion entry that opens the installer when tapped, and it also
     * opens the installer by itself one second later.
     */
    public void showDownloadComplete(String filePath) {
        Object builder = notificationBuilders.get(UPGRADE_NOTIFICATION_ID);
        if (builder != null) {

            final Intent intent = ActivityNavigator.buildInstallIntent(ActivityProvider.getContext(), filePath);
            if (intent == null) {

                showDownloadFailed();
                return;
            }

            final PendingIntent completeIntent = PendingIntent.getActivity(ActivityProvider.getContext(),
                    UPGRADE_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (builder instanceof Notification.Builder) {

                ((Notification.Builder) builder).setContentIntent(completeIntent).
                        setContentTitle(AppInfo2.decorateTitle(ResourceUtils.getString(R.string.download_complete))).
                        setContentText(ResourceUtils.getFormattedString(R.string.install_hint, appName)).
                        setAutoCancel(true).setWhen(System.currentTimeMillis()).setProgress(0, 0, false);
                notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((Notification.Builder) builder).build());
            } else if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setContentIntent(completeIntent).
                        setContentTitle(AppInfo2.decorateTitle(ResourceUtils.getString(R.string.download_complete))).
                        setContentText(ResourceUtils.getFormattedString(R.string.install_hint, appName)).
                        setAutoCancel(true).setWhen(System.currentTimeMillis()).setProgress(0, 0, false);
                notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((NotificationCompat.Builder) builder).build());
            }

            TaskManager.getMainExecutor().postDelayed(new Task() {
                @Override
                public void run() {
                    // NEW_TASK is needed because the activity is started from a context that may
                    // not be an activity; the notification is then cancelled because the installer
                    // is already open.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityProvider.getContext().startActivity(intent);
                    notificationManager.cancel(UPGRADE_NOTIFICATION_ID);
                }
            }, 1000);

        }
        appName = null;
    }


    /**
     * appName is assigned first because the content text below reads it.
     */
    public void beginDownload(String name) {
        appName = name;
        postNotification(ResourceUtils.getFormattedString(R.string.begin_download, AppInfo2.getAppId(), appName),
                ResourceUtils.getFormattedString(R.string.downloading, AppInfo2.getAppId()),
                ResourceUtils.getFormattedString(R.string.downloading_hint, appName));
    }

    /**
     * Any earlier builder is cancelled and dropped so each download starts from a fresh
     * notification; the new builder is stored so later updates can find it.
     */
    public void postNotification(String tickerText, String contentTitle, String contentText) {
        Object prevBuilder = notificationBuilders.get(UPGRADE_NOTIFICATION_ID);
        if (prevBuilder != null) {
            cancelNotification(UPGRADE_NOTIFICATION_ID);
        }

        Object builder = createNotificationBuilder(ActivityProvider.getContext(), tickerText, contentTitle, contentText);
        notificationBuilders.put(UPGRADE_NOTIFICATION_ID, builder);

        if (builder instanceof Notification.Builder) {
            notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((Notification.Builder) builder).build());
        } else if (builder instanceof NotificationCompat.Builder) {
            notificationManager.notify(UPGRADE_NOTIFICATION_ID, ((NotificationCompat.Builder) builder).build());
        }
    }

    /**
     * Stores the value, then re-posts with the current appName in the text; phase does not affect
     * the notification.
     */
    public void updateProgress(String phase, int progress_) {
        progress = progress_;
        updateProgressNotification(ResourceUtils.getFormattedString(R.string.downloading, AppInfo2.getAppId()),
                ResourceUtils.getFormattedString(R.string.downloading_hint, appName),
                progress_);
    }

}
