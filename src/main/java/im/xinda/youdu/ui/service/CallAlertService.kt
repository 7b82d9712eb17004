/*
 * A foreground service that shows and clears an incoming-call alert. Each start command is
 * dispatched on its action string inside a coroutine. The start action posts an ongoing call
 * notification, enters the foreground, wakes the screen, starts CallSimulator and arms a 30-second
 * auto-stop. The stop action swaps that notification for a dismissible call-ended one and leaves
 * the foreground. The start path, the stop path, the timer and the screen-off receiver all share
 * foregroundActive, and each clears it when it stops CallSimulator.
 */
package im.xinda.youdu.ui.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.delay
import im.xinda.youdu.sdk.entity.GetVoIPEventResponse
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.utils.CallSimulator
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.ui.activities.DefaultActivity
import im.xinda.youdu.ui.activities.VoIPCallingActivity
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.string as StringRes
import kotlinx.coroutines.Job

class CallAlertService : Service() {

    companion object

    /**
     * True while CallSimulator runs for the current alert; the timer and the screen-off receiver
     * test it before stopping CallSimulator.
     */
    private var foregroundActive = false
    private var alarmJob : Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("CallAlertService", "服务 onCreate")
        createAlertChannel()

        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            registerReceiver(screenStateReceiver, filter)
        }

    }

    override fun onDestroy() {
        Log.d("CallAlertService", "服务 onDestroy")
        alarmJob?.cancel()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is ignored here.
        try { unregisterReceiver(screenStateReceiver) } catch (_: IllegalArgumentException) {}
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("CallAlertService", "服务 onStartCommand，Action: ${intent?.action}")
        // show and hide are suspend functions, so they run in a launched coroutine and
        // onStartCommand returns before the notification work finishes.
        CoroutineUtils.launch {
            when (intent?.action) {
                "im.xinda.youdu.sdk.ACTION_START_ALARM" -> showCallNotification()
                "im.xinda.youdu.sdk.ACTION_STOP_ALARM" -> hideCallNotification()
                "im.xinda.youdu.sdk.ACTION_STOP_SERVICE" -> stopForegroundCompat()
                else -> Unit
            }
        }
        // START_STICKY has the system recreate the service after it is killed; the new call gets a
        // null intent, which falls to the else branch and does nothing.
        return START_STICKY
    }

    private fun createAlertChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "CallAlertChannel",
                "来电提醒服务通道",
                android.app.NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "用于语音视频来电提醒的前台服务通道"
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            getSystemService(android.app.NotificationManager::class.java)?.createNotificationChannel(channel)
        }
    }

    private suspend fun showCallNotification() {
        val callingEvent = VoipSessionManager.getCallingEvent() ?: return
        val name = callingEvent.parsedContent?.initiator?.toLong()?.let { VoipSessionManager.getDisplayName(it) }.orEmpty()
        val title = if (callingEvent.parsedContent?.voipType == 1) {
            getString(StringRes.incoming_call_type_one_text, name)
        } else {
            getString(StringRes.incoming_call_text, name)
        }


        val contentIntent = Intent(this, VoIPCallingActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the calling screen,
        // and FLAG_IMMUTABLE is required for PendingIntents from API 31.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, contentIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val normalNotification = NotificationCompat.Builder(this, "CallAlertChannel")
            .setContentTitle(name)
            .setContentText(title)
            .setSmallIcon(DrawableRes.ic_notification)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // 常驻通知
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_CALL)
            .build()


        // ID 101 is also the ID hideCallNotification posts under, so the call-ended notice later
        // replaces this notification in place instead of adding a second one.
        startForeground(101, normalNotification)
        acquireWakeLock(this)

        CallSimulator.start()
        foregroundActive = true

        // 30 秒后自动停止
        scheduleAutoStop()
    }

    private suspend fun hideCallNotification() {
        // 清理正在进行的状态
        CallSimulator.stop()
        foregroundActive = false

        // CallSimulator is already stopped before this return, so the alert sound ends even
        // without a current event; in that case no call-ended notice is posted and stopForeground
        // is not reached.
        val currentEvent = VoipSessionManager.getCurrentEvent() ?: return

        VoipSessionManager.setCallingEvent(null)


        val name = currentEvent.parsedContent?.initiator?.toLong()?.let { VoipSessionManager.getDisplayName(it) }.orEmpty()
        val endTitle = if (currentEvent.parsedContent?.action == 4) {
            getString(StringRes.call_ended_action_four_text)
        } else {
            getString(StringRes.call_ended_text, name)
        }

        val contentIntent = Intent(this, DefaultActivity::class.java)


        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val normalNotification = NotificationCompat.Builder(this, "CallAlertChannel")
            .setContentTitle(name)
            .setContentText(endTitle)
            .setSmallIcon(DrawableRes.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_CALL)
            .build()

        // 发布普通通知
        val notificationManager = NotificationManagerCompat.from(this)
        // Reusing ID 101 overwrites the ongoing call notification, and because this one is not
        // ongoing the user can swipe it away.
        notificationManager.notify(101, normalNotification)


        if (foregroundActive) {
            CallSimulator.stop()
            foregroundActive = false
        }

        // DETACH leaves the foreground but keeps the call-ended notification on screen; the false
        // argument before API 24 also keeps it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(false)
        }
    }

    private fun stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
    }

    // 每次都是30秒后自动停止
    private fun scheduleAutoStop() {
        // Cancelling the old job restarts the window on each start: alerts started at 0 s and 20 s
        // are both removed at 50 s.
        alarmJob?.cancel()
        alarmJob = CoroutineUtils.launch {

            delay(30_000L)

            // If a stop action or screen-off already stopped CallSimulator, this stop is skipped,
            // but the notification is removed either way.
            if (foregroundActive) {
                CallSimulator.stop()
                foregroundActive = false
            }
            stopForegroundCompat()
        }
    }

    private fun acquireWakeLock(context: Context) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "YourApp:WakeLockTag"
        )
        // The timeout releases the lock after 10 seconds without a release call; the bright and
        // wakeup flags turn the screen on for the call.
        wakeLock.acquire(10 * 1000L)
    }

    private val screenStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {

                    // Screen-off only stops CallSimulator; the notification and foreground state
                    // stay until the stop action or the 30-second timer.
                    if (foregroundActive) {

                        CallSimulator.stop()
                        foregroundActive = false
                    }
                }
                Intent.ACTION_SCREEN_ON -> {

                }
            }
        }
    }

}
