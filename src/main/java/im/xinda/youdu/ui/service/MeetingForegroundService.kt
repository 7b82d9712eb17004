/*
 * Runs a foreground service that shows the meeting floating window and keeps it in step with the
 * meeting. onStartCommand reads the intent action. The create action shows the window if overlay
 * permission is granted, then starts one fresh coroutine scope with two collectors: one pushes the
 * current participant's avatar into the window, and one watches room state. The destroy action
 * cancels that scope and dismisses the window. A room disconnect removes the window and stops the
 * service. The showing flag lives in the companion object, so it is shared with outside callers.
 */
package im.xinda.youdu.ui.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.Dispatchers
import app.chat.view.MeetingFloatingWindow
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.VoipSessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import io.livekit.android.events.RoomEvent as RoomState

/**
 * 会议前台服务，负责显示和移除会议浮窗
 */
class MeetingForegroundService : Service() {
    private val meetingModel = MeetingModel.instance
    private val context = YDApiClient.getContext()

    /**
     * Raised on each start command and lowered in onDestroy. removeFloatingWindow resets it to
     * zero.
     */
    private var startCount: Int = 0
    /**
     * Holds the collectors of the current window. It is null when none are running.
     */
    private var scope: CoroutineScope? = null


    private fun leaveMeeting() {
        meetingModel.resetAudioRoute()
    }

    private fun removeFloatingWindow() {
        // Zeroes the counter on every removal, whether it comes from the destroy action or from a
        // disconnect.
        startCount = 0;
        if (isShowingFloatingWindow) {
            MeetingFloatingWindow.dismiss()
            isShowingFloatingWindow = false
        }
    }

    private fun addFloatingWindow() {
        // Without overlay permission the flag stays false, so a later create action tries again.
        if (Settings.canDrawOverlays(this)) {
            MeetingFloatingWindow.show(context, meetingModel)
            isShowingFloatingWindow = true
        }
    }

    private fun createNotificationChannel() {
        val name = "Foreground Service Channel"
        val importance = NotificationManager.IMPORTANCE_LOW
        // This id must match the channel id given to NotificationCompat.Builder in onStartCommand.
        val channel = NotificationChannel("youdu_meeting_foreground", name, importance)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun logFloatingWindow(message: String) {
        Logger.debug("FloatingWindow - $message: isShowingFloatingWindow=$isShowingFloatingWindow")
    }

    // 启动会议相关的协程作业
    private fun startMeetingJobs() {

        // SupervisorJob keeps a failure in one collector from cancelling the other. Main is used
        // because both collectors touch the window.
        val newScope = CoroutineScope(Dispatchers.Main + SupervisorJob())



        // 监听参与者状态
        newScope.launch {
            // collectLatest drops unfinished work for an older participant when a newer value
            // arrives.
            meetingModel.getLocalTrackFlow().collectLatest { participant ->

                // 参与者为空时取房间的本地参与者
                val memberInfo = participant ?: meetingModel.roomStateFlow.value?.localParticipant ?: return@collectLatest
                val callParams = MeetingModel.instance.currentParams

                // 根据会话类型执行相应操作
                when (callParams?.livekitType) {
                    // Type 0 takes a Base64 avatar string. A null identity throws at !!, and that
                    // error, like a failed cast, is caught and only logged.
                    0 -> {
                        try {
                            val imageStr = meetingModel.getMemberImage(memberInfo.identity?.value!!) as String

                            MeetingFloatingWindow.updateParticipantWithBase64(
                                participant = memberInfo,
                                imageStr,
                                this
                            )

                        } catch (e: Exception) {
                            Logger.error(e)
                        }

                    }

                    // Type 1 parses the identity as a number, so "10023" becomes 10023L. A
                    // non-numeric identity or a missing avatar skips the update. Other types, and
                    // null params, do nothing.
                    1 -> {
                        val uid = memberInfo.identity?.value ?: return@collectLatest
                        val number = uid.toLongOrNull() ?: return@collectLatest
                        val avatarInfo = VoipSessionManager.loadAvatar(number) ?: return@collectLatest

                        MeetingFloatingWindow.updateParticipantWithBitmap(
                            participant = memberInfo,
                            avatarInfo.name, avatarInfo.icon,
                            this
                        )
                    }
                }


            }
        }

        // 监听房间状态
        newScope.launch {
            meetingModel.collectRoomState {
                if (it is RoomState.Disconnected) {
                    removeFloatingWindow()
                    leaveMeeting()
                    // Stopping leads to onDestroy, which cancels the scope that runs this
                    // collector.
                    stopSelf()
                }
            }
        }

        scope = newScope

    }

    private fun cancelScope() {
        scope?.cancel()
        scope = null

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        cancelScope()
        synchronized(this) {
            startCount--
            if (startCount > 0) return
        }
        // super.onDestroy is reached only when the decremented count is zero or below. For
        // example, two starts and one destroy leave 1, and the method returns early.
        super.onDestroy()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logFloatingWindow("onStartCommand called")

        synchronized(this) {
            startCount++
        }

        when (intent?.action) {
            "action_destroy_floating_window" -> {
                // The scope is cancelled before dismissing, so no collector updates a window that
                // is being removed.
                cancelScope()
                if (isShowingFloatingWindow) {
                    removeFloatingWindow()
                }
            }

            "action_create_floating_window" -> {
                // A create action is ignored while a window shows, so repeated starts never stack
                // windows or collectors.
                if (!isShowingFloatingWindow) {
                    addFloatingWindow()
                    cancelScope()
                    startMeetingJobs()
                    Logger.debug(" isShowingFloatingWindow: $isShowingFloatingWindow")
                }
            }
        }

        // Runs on every start, because notification channels exist only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel()

        val notification = NotificationCompat.Builder(this, "youdu_meeting_foreground")
            .setSmallIcon(im.xinda.youdu.R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT).build()
        // Every start command calls startForeground with the same notification id.
        this.startForeground(3456, notification)


        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }


    companion object {

        /**
         * Volatile, since setShowing may write the flag from outside the service.
         */
        @Volatile
        private var isShowingFloatingWindow: Boolean = false

        /**
         * The flag set here decides whether the next create action shows a window and starts
         * collectors.
         */
        fun setShowing(show: Boolean) {
            isShowingFloatingWindow = show
        }

    }
}
