/*
 * Keeps the client alive as a started Android service. On creation it schedules a wake-up alarm
 * and, on API 26 and later, moves the service to the foreground with a silent notification. The
 * static CREATE flag records whether an instance exists. The alarm sends a broadcast to
 * KeepAliveAlarmReceiver about ten minutes later, and onCreate is the only place in this class
 * that schedules it.
 */
package im.xinda.youdu.sdk.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import im.xinda.youdu.sdk.broadcastreceiver.KeepAliveAlarmReceiver;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.lib.log.Logger;

public class YouduService extends Service {

    /**
     * True from onCreate until onDestroy: while it is false, the app, its screens and the boot
     * receiver start the service.
     */
    public static boolean CREATE = false;
    /**
     * These values are in milliseconds despite their names; setAlarmOnce uses only the ten-minute
     * one.
     */
    private static final int kKeepAliveRateInMinutes = 3 * 60 * 1000;  // 3 minutes
    private static final int kKeepAliveRateInMinutes_more19 = 5 * 60 * 1000;  // 5 minutes
    private static final int kKeepAliveRateInMinutes_more23 = 10 * 60 * 1000;  // 10 minutes

    public static void setAlarmOnce(Context context, boolean bulb_promise) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;

        // The same request code and target produce a matching PendingIntent, so each call replaces
        // the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, KeepAliveAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // elapsedRealtime includes deep sleep and matches ELAPSED_REALTIME_WAKEUP, so changes to
        // the wall clock do not move the alarm.
        long now = SystemClock.elapsedRealtime();
        now += kKeepAliveRateInMinutes_more23;
        if(Logger.DEBUG) {
            Logger.debug("setExactAndAllowWhileIdle");
        }
        // The alarm may fire while the device is idle; it is one-shot, and this method does not
        // repeat it.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, pendingIntent);
    }

    private void silentForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION="youdu_channel_01";
            final NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION, "YouduService", NotificationManager.IMPORTANCE_DEFAULT);
            // 注册channel
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            // The empty title and text keep the notification minimal; startForeground with id 1
            // then makes this a foreground service.
            Notification notification = new NotificationCompat.Builder(YDApiClient.INSTANCE.getContext(),NOTIFICATION)
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(im.xinda.youdu.R.drawable.ic_notification)
                    .build();

            startForeground(1,notification);

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("youdu service is created");
        setAlarmOnce(this, true);
        CREATE = true;
        silentForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CREATE = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the base Service's return value is used; older versions return
            // START_STICKY so the system recreates the service after killing it.
            return super.onStartCommand(intent, flags, startId);
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it is only started.
        return null;
    }
}
