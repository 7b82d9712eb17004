/*
 * Drives an in-app APK upgrade: it installs a package that is already downloaded, asks before
 * replacing a running download, asks before downloading off Wi-Fi, or starts the download at once.
 * Progress and the result are shown in one status-bar notification. handleUpgrade leads to
 * promptDownload, then downloadApk, which downloads on the global executor and ends in
 * showInstallNotification or showDownloadFailed. Every notification uses id -100 and the builder
 * stored under that key, so each new one replaces the last. The apkName field names the package
 * being downloaded: showStartNotification sets it and both end states clear it.
 */
package im.xinda.youdu.ui.widget;

import app.activity.SdkBootstrap;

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

import app.chat.view.AppNavigator;
import app.dialog.AlertDialogBuilder;

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.task.Task;
import im.xinda.youdu.sdk.lib.task.TaskManager;
import im.xinda.youdu.sdk.utils.ChatViewUtils;
import im.xinda.youdu.sdk.utils.DisplayUtils;
import im.xinda.youdu.sdk.utils.LanguageUtil;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.sdk.utils.TaskCallback;
import im.xinda.youdu.ui.activities.BaseActivity;
import im.xinda.youdu.ui.activities.MainActivity;

import im.xinda.youdu.R;

public class UpgradeNotifier {
    private NotificationManager notificationManager = null;
    /**
     * Holds at most one builder, under key -100, so the progress, failure and completion steps can
     * change and re-post the same notification. The value is either a platform
     * Notification.Builder or a NotificationCompat.Builder, which is why every reader checks the
     * type with instanceof.
     */
    private SparseArray notifications = null;
    /**
     * Name of the APK whose download was last started. It is null before any start and after the
     * download fails or completes. handleUpgrade passes it to isDownloading to find out whether
     * another download is running.
     */
    private String apkName;

    private static UpgradeNotifier instance;

    private UpgradeNotifier() {
        notificationManager = (NotificationManager) SdkBootstrap.getAppContext().getSystemService(SdkBootstrap.getAppContext().NOTIFICATION_SERVICE);
        notifications = new SparseArray();
    }

    /**
     * Removes both the posted notification and its stored builder, so a later notifications.get
     * for that id returns null.
     */
    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
        notifications.remove(notificationId);
    }

    public static void upgrade(final String url, final String apkName) {
        getInstance().handleUpgrade(url, apkName);
    }

    /**
     * Synchronized on the class so that two threads calling this for the first time cannot each
     * build an instance.
     */
    synchronized public static UpgradeNotifier getInstance() {
        if (instance == null) {
            instance = new UpgradeNotifier();
        }
        return instance;
    }

    /**
     * Returns Object because the builder type depends on the API level. From Android O it is a
     * platform Notification.Builder tied to channel "youdu_channel_03", with an empty progress bar
     * of max 100 and no auto-cancel. Below O it is a NotificationCompat.Builder that cancels
     * itself when tapped, uses high priority and white lights, and gets its progress bar only on
     * the first updateProgress call.
     */
    private Object createNotificationBuilder(Context context, String ticker, String title, String content) {
        Object builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, "youdu_channel_03")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(ChatViewUtils.INSTANCE.getHelpIcon())
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setProgress(100, 0, false);
            // The channel must exist before a notification is posted to it. Creating it again with
            // the same id on a later download does not change its importance or its silent sound
            // setting.
            NotificationChannel channel = new NotificationChannel("youdu_channel_03", "ProgressNotification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setSound(null, null);
            channel.setLightColor(Color.argb(255,255,255,255));

            notificationManager.createNotificationChannel(channel);
        } else {
            builder = new NotificationCompat.Builder(context, "youdu_channel_03")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(ChatViewUtils.INSTANCE.getHelpIcon())
                    .setContentTitle(title)
                    .setContentText(content);
            ((NotificationCompat.Builder) builder).setWhen(System.currentTimeMillis());
            ((NotificationCompat.Builder) builder).setTicker(ticker);
            ((NotificationCompat.Builder) builder).setAutoCancel(true);
            ((NotificationCompat.Builder) builder).setLights(Color.argb(255, 255, 255, 255), 1000, 3000);
            ((NotificationCompat.Builder) builder).setPriority(Notification.PRIORITY_HIGH);
        }
        return builder;
    }

    /**
     * The dialog listener passes the text of the pressed button, so matching it against the
     * confirm label is how the positive choice is told apart. Any other button, such as cancel,
     * does nothing.
     */
    private void promptDownloadConfirmed(String url, String apkName, String buttonText) {
        if (buttonText.equals(ResourceUtils.getString(R.string.download_confirm))) {
            downloadApk(url, apkName);
        }
    }

    /**
     * Uses the same button-text test as promptDownloadConfirmed. On confirm it goes through
     * promptDownload, so the Wi-Fi check still applies to the replacing download.
     */
    private void promptUpgradeConfirmed(String url, String apkName, String buttonText) {
        if (buttonText.equals(ResourceUtils.getString(R.string.replace_download_confirm))) {
            promptDownload(url, apkName);
        }
    }

    /**
     * Changes the stored builder in place and re-posts it under id -100. The progress is measured
     * against a maximum of 100, so a value of 42 shows the bar 42% full. If no builder is stored,
     * the update is dropped.
     */
    private void updateProgress(String title, String content, int progress) {
        Object builder = notifications.get(-100);

        if (builder != null) {
            if (builder instanceof Notification.Builder) {

                ((Notification.Builder) builder).setContentTitle(title)
                        .setContentText(content)
                        .setProgress(100, progress, false);
                notificationManager.notify(-100,
                        ((Notification.Builder) builder).build());
            } else if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder) builder).setContentTitle(title)
                        .setContentText(content)
                        .setProgress(100, progress, false);
                notificationManager.notify(-100,
                        ((NotificationCompat.Builder) builder).build());
            }
        }
    }

    /**
     * Last progress value reported by the download; downloadApk sets it to -1 before the first
     * callback arrives.
     */
    private int progress;

    /**
     * On Wi-Fi the download starts without asking. Otherwise a confirm/cancel dialog is shown on
     * the current activity, and if there is no current activity the request is dropped without any
     * message.
     */
    public void promptDownload(final String url, final String apkName) {
        if (DisplayUtils.isWifiActive(SdkBootstrap.getAppContext())) {
            downloadApk(url, apkName);
            return;
        }

        Context context = SdkBootstrap.getCurrentActivity();
        if (context != null) {
            String ok = ResourceUtils.getString(R.string.download_confirm);
            String cancel = ResourceUtils.getString(R.string.cancel);

            new AlertDialogBuilder(SdkBootstrap.getCurrentActivity())
                    .setMessage(ResourceUtils.getString(R.string.download_prompt_message))
                    .setPositiveText(ok)
                    .setNegativeText(cancel)
                    .setOnButtonClickListener(
                            t -> promptDownloadConfirmed(url, apkName, t)
                    )
                    .show();

        }
    }

    /**
     * The task runs on the global executor and blocks in downloadApp until it returns a path.
     * Progress callbacks reach setDownloadProgress while it waits.
     */
    public void downloadApk(final String url, final String apkName) {

        TaskManager.getGlobalExecutor().post(new Task() {
            @Override
            public void run() {
                // Kept so that the failure notification can carry the URL for a retry.
                UpgradeNotifier.this.downloadUrl = url;
                // Must run before downloadApp so that the builder exists for progress updates and
                // apkName is set for their text.
                showStartNotification(apkName);
                progress = -1;
                String path = YDApiClient.INSTANCE.getModelManager().getUpgradeModel().downloadApp(url, apkName, new TaskCallback<Pair<String, Integer>>() {
                    @Override
                    public void onFinished(Pair<String, Integer> milestone) {
                        onProgress(milestone);
                    }
                });
                // A result counts as success only if it is non-null and ends with ".apk"; a path
                // ending in ".tmp", for example, is reported as a failure.
                if (path == null || !path.endsWith(".apk")) {
                    showDownloadFailed();
                } else {
                    showInstallNotification(path);
                }
            }

            private void onProgress(Pair<String, Integer> it) {
                setDownloadProgress(it.first, it.second);
            }
        });
    }


    /**
     * The checks run in order. If the same package is already downloading, a hint is shown and
     * nothing else happens. If the stored UpgradeInfo matches and its APK is already downloaded,
     * it is installed at once. If a different package is in progress, a replace dialog is shown.
     * Otherwise the normal download prompt follows.
     */
    public void handleUpgrade(final String url, final String apkName) {
        if (YDApiClient.INSTANCE.getModelManager().getUpgradeModel().isDownloading(apkName)) {
            if (SdkBootstrap.getCurrentActivity() != null) {
                ((BaseActivity) SdkBootstrap.getCurrentActivity()).showHint(ResourceUtils.getFormattedString(R.string.already_downloading_hint, apkName), true);
            }
            return;
        }
        UpgradeInfo upgradeInfo = YDApiClient.INSTANCE.getModelManager().getUpgradeModel().getUpgradeInfo();

        // An UpgradeInfo is reused only if its version name equals apkName. If it matches but the
        // APK is not yet downloaded, control falls through to the download path.
        if ((upgradeInfo != null) && upgradeInfo.getVersionName().equals(apkName)) {
            if (upgradeInfo.isApkDownloaded()) {
                AppNavigator.installApk(SdkBootstrap.getAppContext(), upgradeInfo.getApkPath());
                return;
            }
        }
        // getApkName() names the running download, so this asks whether starting the new one would
        // replace a different package.
        if (YDApiClient.INSTANCE.getModelManager().getUpgradeModel().isDownloading(getApkName())) {
            if (SdkBootstrap.getCurrentActivity() != null) {
                String message = ResourceUtils.getFormattedString(R.string.replace_download_message, getApkName(), apkName);
                String cancel = ResourceUtils.getString(R.string.cancel);
                String ok = ResourceUtils.getString(R.string.replace_download_confirm);

                new AlertDialogBuilder(SdkBootstrap.getCurrentActivity())
                        .setMessage(message)
                        .setNegativeText(cancel)
                        .setPositiveText(ok)
                        .setPositiveColor(Color.RED)
                        .setOnButtonClickListener(
                                t -> promptUpgradeConfirmed(url, apkName, t)
                        )
                        .show();
            }

        } else {
            promptDownload(url, apkName);
        }
    }

    public String getApkName() {
        return apkName;
    }

    /**
     * Turns the current notification into a failure notice with no progress bar. Tapping it opens
     * MainActivity with action "DOWNLOAD_APK_NOTIFICATION" and the url and name extras. apkName is
     * cleared even when no builder is stored, so handleUpgrade no longer treats this download as
     * running.
     */
    public void showDownloadFailed() {
        Object builder = notifications.get(-100);
        if (builder != null) {
            Intent intent = new Intent(SdkBootstrap.getAppContext(), MainActivity.class);
            intent.setAction("DOWNLOAD_APK_NOTIFICATION");
            intent.putExtra("url", downloadUrl);
            intent.putExtra("name", this.apkName);
            // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent with request code -100
            // takes the new extras instead of keeping old ones.
            PendingIntent downloadIntentPending = PendingIntent.getActivity(SdkBootstrap.getAppContext(), -100, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            if (builder instanceof Notification.Builder) {
                (     (Notification.Builder)builder).setContentIntent(downloadIntentPending);
                (     (Notification.Builder)builder).setContentIntent(downloadIntentPending)
                        .setContentTitle(LanguageUtil.prefixAppName(ResourceUtils.getString(R.string.download_failed_title)))
                        .setContentText(ResourceUtils.getFormattedString(R.string.download_failed_text, this.apkName))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setProgress(0, 0, false);
                notificationManager.notify(-100,
                        ((Notification.Builder) builder).build());

            } else if (builder instanceof NotificationCompat.Builder) {
                ((NotificationCompat.Builder)builder).setContentIntent(downloadIntentPending);
                (((NotificationCompat.Builder)builder)).setContentIntent(downloadIntentPending)
                        .setContentTitle(LanguageUtil.prefixAppName(ResourceUtils.getString(R.string.download_failed_title)))
                        .setContentText(ResourceUtils.getFormattedString(R.string.download_failed_text, this.apkName))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setProgress(0, 0, false);
                notificationManager.notify(-100,
                        ((NotificationCompat.Builder) builder).build());
            }
        }
        this.apkName = null ;
    }

    private String downloadUrl;

    /**
     * Replaces the progress bar with a completion notice whose tap starts the installer. One
     * second later it also starts the installer directly on the main executor and cancels the
     * notice. If no install intent can be built for the path, the failure notice is shown instead.
     */
    public void showInstallNotification(final String path) {
        Object builder = notifications.get(-100);
        if (builder != null) {
            final Intent intent = AppNavigator.createInstallIntent(SdkBootstrap.getAppContext(), path);
            if (intent == null) {
                showDownloadFailed();
            } else {
                PendingIntent contentIntent = PendingIntent.getActivity(SdkBootstrap.getAppContext(), -100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (builder instanceof Notification.Builder) {
                    ((Notification.Builder) builder).setContentIntent(contentIntent)
                            .setContentTitle(LanguageUtil.prefixAppName(ResourceUtils.getString(R.string.download_complete_title)))
                            .setContentText(ResourceUtils.getFormattedString(R.string.download_complete_text, apkName))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setProgress(0, 0, false);
                    notificationManager.notify(-100,
                            ((Notification.Builder) builder).build());
                } else if (builder instanceof NotificationCompat.Builder) {
                    ((NotificationCompat.Builder) builder).setContentIntent(contentIntent)
                            .setContentTitle(LanguageUtil.prefixAppName(ResourceUtils.getString(R.string.download_complete_title)))
                            .setContentText(ResourceUtils.getFormattedString(R.string.download_complete_text, apkName))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setProgress(0, 0, false);
                    notificationManager.notify(-100,
                            ((NotificationCompat.Builder) builder).build());
                }
                TaskManager.getMainExecutor().postDelayed(new Task() {
                    @Override
                    public void run() {
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SdkBootstrap.getAppContext().startActivity(intent);
                        notificationManager.cancel(-100);
                    }
                }, 1000);
            }
        }
        // Clearing the name marks that no download is in progress any more, which is what
        // handleUpgrade checks through getApkName.
        this.apkName = null ;
    }

    /**
     * Stores the name first because the start text, later progress texts and the result texts all
     * read this field.
     */
    public void showStartNotification(final String apkName) {
        this.apkName = apkName;
        showNotification(ResourceUtils.getFormattedString(R.string.download_start_ticker,LanguageUtil.getAppName(), this.apkName),
                ResourceUtils.getFormattedString(R.string.download_progress_title,LanguageUtil.getAppName()),
                ResourceUtils.getFormattedString(R.string.download_progress_text, this.apkName));
    }


    /**
     * Cancels and forgets any earlier notification with id -100 before building a new one. Each
     * download therefore starts from a new notification rather than one left in a finished or
     * failed state.
     */
    public void showNotification(String ticker, String title, String content) {

        if (notifications.get(-100) != null) {
            cancelNotification(-100);
        }
        Object builder = createNotificationBuilder(SdkBootstrap.getAppContext(), ticker, title, content);

        notifications.put(-100,
                builder);

        if (builder instanceof Notification.Builder) {
            notificationManager.notify(-100,
                    ((Notification.Builder) builder).build());
        } else if (builder instanceof NotificationCompat.Builder) {
            notificationManager.notify(-100,
                    ((NotificationCompat.Builder) builder).build());
        }
    }

    /**
     * The value goes straight to updateProgress, so it must be on the 0–100 scale. The title and
     * text are rebuilt from the current apkName on every call.
     */
    public void setDownloadProgress(String path, int progress) {
        this.progress = progress;
        updateProgress(ResourceUtils.getFormattedString(R.string.download_progress_title,LanguageUtil.getAppName()), ResourceUtils.getFormattedString(R.string.download_progress_text, apkName), progress);
    }

}
