/*
 * A started, unbound service that, on creation, schedules a repeating wakeup alarm broadcasting to
 * KeepAliveAlarmReceiver, and that asks to be brought back when killed or destroyed.
 */
package im.xinda.youdu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import im.xinda.youdu.app.YouduApp;
import im.xinda.youdu.broadcastreceiver.KeepAliveAlarmReceiver;
import im.xinda.youdu.lib.log.Logger;

public class YouduService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it; the start intent
        // itself is not used.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info("youdu service is created");

        Context context = YouduApp.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // Request code 0, flags 0 and the same receiver intent yield a matching PendingIntent each
        // time, so a later onCreate replaces the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, KeepAliveAlarmReceiver.class), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the first alarm fires about 600000 ms (10 min) after now and then
            // roughly every 900000 ms (15 min); inexact timing lets the system batch wakeups.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (10 * 60 * 1000), (15 * 60 * 1000), pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (10 * 60 * 1000), (10 * 60 * 1000), pendingIntent);
        }
    }

    @Override
    public void onDestroy() {
        // Asks to start itself again and broadcasts a restart action before the teardown
        // completes.
        startService(new Intent(this, YouduService.class));
        sendBroadcast(new Intent("im.xinda.youdu.service.YouduService.restart"));
        super.onDestroy();
    }
}
