/*
 * Watches for screenshots while running as a foreground service. onCreate sets the static
 * isRunning flag and, on Android O and later, creates a notification channel and starts the
 * service in the foreground with an empty notification. When the superclass callback a(path, name)
 * fires, an alert with the screenshot notice is shown on the current activity. This happens only
 * if the app is not in the background and no such alert is already open.
 */
package im.xinda.youdu.ui.service;

import im.xinda.youdu.R;

import app.activity.SdkBootstrap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.luseen.screenshotobserver.ScreenshotObserverService;

import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;
import im.xinda.youdu.ui.dialog.DialogButtonClick;

import java.util.Objects;


import app.dialog.AlertHelper;

public class ScreenShotService extends ScreenshotObserverService {

    /**
     * Set true at load and again in onCreate. Nothing in this class sets it to false.
     */
    public static boolean isRunning = true;
    private boolean dialogShowing = false;

    /**
     * Below Android O this does nothing, so the service is not promoted to the foreground here.
     */
    private void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = "youdu_channel_02";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ScreenShotServices", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) Objects.requireNonNull(getSystemService(Context.NOTIFICATION_SERVICE));
            manager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(YDApiClient.INSTANCE.getContext(), NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_notification).build();

            // startForeground requires a nonzero notification id.
            startForeground(2, notification);
        }
    }

    @Override
    protected void a(String path, String name) {
        // dialogShowing keeps repeated screenshots from stacking alerts. It goes back to false
        // only when a dialog button is clicked.
        if (!YDApiClient.INSTANCE.isInBackground() && !dialogShowing) {
            dialogShowing = true;
            AlertHelper.show(SdkBootstrap.getCurrentActivity(), "", getString(R.string.screenshot_notice), new DialogButtonClick() {
                @Override
                public void onButtonClick(String buttonString) {
                    dialogShowing = false;
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("screenshot service created");
        isRunning = true;
        // Runs after isRunning is set, so the flag is already true while the notification is being
        // set up.
        showForegroundNotification();
    }
}
