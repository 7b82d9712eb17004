/*
 * Base screen for a one-to-one or group voice/video call built on AgoraModel, leaving layout and
 * per-view updates to subclasses through abstract hooks. handleIntent reads the call parameters,
 * sorts members and sets up the video encoder. initSecondaryIfOvermuch then either starts an
 * outgoing call, rings for an incoming one, or resumes a call already in progress. Engine
 * callbacks arrive through AGEventHandler and are posted to the main executor before touching the
 * UI. The finished, connected, isVideo, audioMuted and audioSpeaker fields mirror the shared
 * MediaChatInfo, and finishForMessage is the common path that ends the call.
 */
package im.xinda.youdu.ui.activities

import agora.openvcall.model.AGEventHandler

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.WindowManager

import androidx.annotation.CallSuper

import app.chat.view.PermissionHelper
import app.dialog.AlertDialogBuilder

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.MediaChatInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AgoraModel
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.dialog.DialogButtonClick

import io.agora.rtc.video.VideoEncoderConfiguration

import java.text.DecimalFormat
import java.util.Collections

import notification.MessageNotifier


import resources.R

abstract class VoipBaseActivity : BaseActivity(), AGEventHandler {

  var AT_SYSTEM_SETTING = 1000

  val kNotification_YDMAIN_OVER = "kNotification_YDMAIN_OVER"

  /**
   * Session the call belongs to; it also forms part of the channel name in joinChannel.
   */
  var sessionId: String? = null

  /**
   * True when this side received the call; false when this side places it.
   */
  var called = false

  var defaultVideo = false

  /**
   * Current local video state; it starts from defaultVideo and is toggled by openCamera.
   */
  var isVideo = false

  /** 是否已连接 */
  var connected = false

  /** 是否已结束 */
  var finished = false

  /** 麦克风是否静音 */
  var audioMuted = false

  /** 扬声器是否开启 */
  var audioSpeaker = false

  /** 电话开始时间 */
  var callStartTime: Long = 0L

  private var audioRoute = 0

  /**
   * A value of -1 makes the called side join the room at once instead of ringing.
   */
  var inviter = 0L      // 邀请人

  /**
   * Set by initLocalMedia once local audio or video setup has begun.
   */
  var joining = false

  var sessionInfo: SessionInfo? = null

  var joinRoomTime = 0L

  lateinit var agoraModel: AgoraModel

  var sensorManager: SensorManager? = null

  var sensor: Sensor? = null

  var wakeLock: PowerManager.WakeLock? = null

  /**
   * True while the proximity sensor reads closer than its maximum range; onResume resets it.
   */
  var earClose = false

  var turnOnSensor = false

  /**
   * True when the device supports a proximity screen-off wake lock, in which case the manual
   * dimming listener does nothing.
   */
  var supportProximity = false

  /**
   * Set between onPause and onResume so that turnOnSensor is skipped while in the background.
   */
  var pause = false

  /**
   * Fallback for devices without a proximity wake lock: it dims the window to brightness 0 when
   * the ear is near, and restores -1 (no override) otherwise.
   */
  private val sensorListener = object : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
      if (!supportProximity) {
        val value = event.values[0]
        earClose = value < sensor!!.maximumRange
        val brightness = if (earClose) 0f else -1f
        // The window attributes are written only when the brightness actually changes, so repeated
        // readings do not reapply the layout.
        if (brightness != window.attributes.screenBrightness) {
          val attr = window.attributes
          attr.screenBrightness = brightness
          window.attributes = attr
        }
      }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
  }

  /**
   * Sorted member gids with the current user moved to the end; see updateMembers.
   */
  lateinit var members: MutableList<Long>

  abstract override fun findViewsId()

  final override fun initSetting(setting: BaseActivity.ToolbarConfig) {

  }

  /**
   * Returns true early, skipping engine setup, when there are no members, no session is found, or
   * the session isInter. Otherwise it configures the engine and call type and returns false.
   */
  final override fun handleIntent(intent: Intent): Boolean {
    sessionId = intent.getStringExtra("sessionId")
    called = intent.getBooleanExtra("called", false)
    val memberIds: MutableList<Long> =
      intent.getSerializableExtra("members") as MutableList<Long>
    // Must run before members is read below, because members is lateinit.
    updateMembers(memberIds)
    defaultVideo = intent.getBooleanExtra("defaultVideo", false)
    inviter = intent.getLongExtra("inviter", 0L)

    val apiClient = YDApiClient
    agoraModel = apiClient.getModelManager().getAgoraModel()

    isVideo = defaultVideo
    // Video calls start on the speakerphone, and voice calls start on the earpiece.
    audioSpeaker = defaultVideo

    sessionInfo = apiClient.getModelManager().getSessionModel().findSessionInfo(sessionId)
    if (0 == members.size || null == sessionInfo ||
      sessionInfo!!.isInter()
    ) {
      return true
    }

    if (Logger.DEBUG) {
      Logger.debug(
        "member size: " +
          members.size +
          "," +
          sessionId +
          "," +
          agoraModel.getMediaChatInfo().getSessionId()
      )
    }

    // Non-user sessions use the multi-party profile. The encryption mode is the first entry of
    // R.array.video_encryption_mode.
    configureEngine(
      (!sessionInfo!!.isUser()), "",
      resources.getStringArray(R.array.video_encryption_mode)[0]
    )

    agoraModel.getMediaChatInfo().setType(
      if (sessionInfo!!.isUser())
        MediaChatInfo.Type.DoubleMeeting
      else {
        MediaChatInfo.Type.VideoConference
      }
    )
    return false
  }

  /**
   * Group calls get 360x360 at 15 fps, while one-to-one calls get 1280x720 at 24 fps; both use
   * standard bitrate and fixed portrait.
   */
  private fun configureEngine(multi: Boolean, encryptionKey: String, encryptionMode: String) {
    val configuration =
      if (multi) {
        VideoEncoderConfiguration(
          VideoEncoderConfiguration.VD_360x360,
          VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
          VideoEncoderConfiguration.STANDARD_BITRATE,
          VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
      } else {
        VideoEncoderConfiguration(
          VideoEncoderConfiguration.VD_1280x720, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
          VideoEncoderConfiguration.STANDARD_BITRATE,
          VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        )
      }
    YDApiClient.getModelManager().getAgoraModel().configEngine(configuration, encryptionKey, encryptionMode)
  }

  abstract override fun getContentViewId(): Int

  abstract override fun loadDataAndBindListeners()

  /**
   * Runs after handleIntent, since it relies on agoraModel. It registers this activity for engine
   * events, which onDestroy undoes.
   */
  @CallSuper
  override fun initSecondaryIfOvermuch() {
    val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
    this.sensorManager = sensorManager
    sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    agoraModel.addEventHandler(this)

    resetVideoState()

    // Not yet in a conversation: this is a new outgoing call or an incoming invite. The else
    // branch resumes a call whose MediaChatInfo already exists.
    if (!agoraModel.getMediaChatInfo().isConversational()) {
      if (!called) {
        MessageNotifier.getInstance().playRingtone()
        // With a network connection, the user must confirm the call-restriction notice before the
        // room is created. Cancel ends the call with a message.
        if (DisplayUtils.isNetworkConnected()) {
          val dialog = AlertDialogBuilder(this)
            .setMessage(getString(R.string.CallRestriction))
            .setConfirmText(getString(R.string.continue_))
            .setCancelText(getString(R.string.cancel))
            .build(
              object : DialogButtonClick {
                override fun onButtonClick(selectedButtonItem: String) {
                  if (getString(R.string.cancel) == selectedButtonItem) {
                    finishForMessage(getString(R.string.CallCancelled))
                  } else if (getString(R.string.continue_) == selectedButtonItem) {
                    createRoomAndInitMode()
                  }
                }
              }
            )
          dialog.setCancelable(false)
          dialog.show()
        } else {
          createRoomAndInitMode()
        }

        agoraModel.getMediaChatInfo().initCalling(sessionId, !isVideo)
      } else {
        agoraModel.getMediaChatInfo().initCalled(sessionId, !isVideo)

        // An inviter of -1 joins immediately, taking the video state from MediaChatInfo. Any other
        // inviter plays a looping ringtone and posts a notification.
        if (inviter == -1L) {
          isVideo = !agoraModel.getMediaChatInfo().isMutedVideo()
          joinRoomAndInit(true)
        } else {
          MessageNotifier.getInstance().playRingtoneLoop()
          MessageNotifier.getInstance().notifyVoipInvite(sessionId, inviter, isVideo)
        }

        if (DisplayUtils.isScreenLocked()) {
          // turn on the phone screen
          val acquireFlags = (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
          window.addFlags(acquireFlags)
        }
      }
    } else {
      // Resuming is allowed only for the session the engine is actually in; any other session
      // shows an error and closes.
      if (sessionId != agoraModel.getMediaChatInfo().getSessionId()) {
        showToast(getString(R.string.callMessageError))
        finish()
        return
      }

      // Local flags are restored from MediaChatInfo so that the UI matches the running call.
      connected = true
      isVideo = !agoraModel.getMediaChatInfo().isMutedVideo()
      audioMuted = agoraModel.getMediaChatInfo().isMutedAudio()
      audioSpeaker = agoraModel.getMediaChatInfo().isSpeaker()

      onRecover()
      refreshTimeTextView()
    }

    updateUI()

    MessageNotifier.getInstance().closeFloatWindow()
    // The screen is kept on for the whole call; proximity handling dims it separately.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    overridePendingTransition(R.anim.voip_enter, R.anim.voip_hold)
    Logger.info("on voip:" + sessionId)
  }

  abstract fun updateUI()

  abstract fun onRecover()

  abstract fun createRoomAndInitMode()

  /**
   * The channel name is the account buin joined to the session id; for example, buin 1001 and
   * session "abc" give "1001-abc".
   */
  fun joinChannel() {
    val apiClient = YDApiClient.getModelManager()
    val channelName =
      apiClient.getYdAccountInfo().getBuin().toString() + "-" + sessionId
    agoraModel.getWorkerThread().joinChannel(channelName, agoraModel.getMediaChatInfo().getUid())
  }

  abstract fun joinRoomAndInit(externalJoin: Boolean = false)

  /**
   * Marks joining, then lets the subclass set up either video or audio according to isVideo.
   */
  fun initLocalMedia() {
    joining = true
    if (isVideo) {
      initLocalVideo()
    } else {
      initLocalAudio()
    }
  }

  abstract fun initLocalAudio()

  abstract fun initLocalVideo()

  override fun onDestroy() {
    super.onDestroy()
    YDApiClient.getModelManager().getAgoraModel().removeEventHandler(this)
  }

  /**
   * The audio mode and microphone mute are reset even when the call has already finished. The
   * engine leave and the finish message run only once, guarded by finished and isFinishing.
   */
  fun leave(reason: AgoraModel.Reason, id: Int) {
    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    audioManager.setMode(AudioManager.MODE_NORMAL)
    audioManager.setMicrophoneMute(false)

    if (finished) {
      return
    }
    agoraModel.leave(reason)

    if (isFinishing()) {
      return
    }
    finishForMessage(getString(id))
  }

  /**
   * Also asks any open SessionMemberSelectorActivity to close through NotificationCenter, and
   * plays the exit animation.
   */
  override fun finish() {
    super.finish()

    val act = SessionMemberSelectorActivity::class.java
    val tag = UIModel.getTagByActivityClass(act)
    NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", tag)
    overridePendingTransition(R.anim.voip_hold, R.anim.voip_exit)
  }

  /**
   * Shows the end message through updateForFinished, marks the call finished so later callbacks
   * are ignored, leaves the engine, and closes the activity one second later.
   */
  fun finishForMessage(msg: String) {
    updateForFinished(msg)
    finished = true
    YDApiClient.getModelManager().getAgoraModel().leave(null)
    TaskManager.getMainExecutor().postDelayed(
      object : Task() {
        override fun run() {
          finish()
        }
      }, 1000
    )
  }

  abstract fun updateForFinished(msg: String)

  /**
   * Toggles the mute state and applies it to both the engine stream and MediaChatInfo, so that a
   * resumed screen restores it.
   */
  fun mutedAudio() {
    audioMuted = !audioMuted
    agoraModel.getRtcEngine().muteLocalAudioStream(audioMuted)
    agoraModel.getMediaChatInfo().setMutedAudio(audioMuted)
  }

  abstract fun updateForMutedVideo(gid: Long, muted: Boolean)

  /**
   * Toggles local video, mutes or unmutes the local stream to match, and then reports the current
   * user's new state to the subclass.
   */
  fun openCamera() {
    isVideo = !isVideo
    agoraModel.getMediaChatInfo().setMutedVideo(!isVideo)

    if (isVideo) {
      agoraModel.getRtcEngine().muteLocalVideoStream(false)
    } else {
      agoraModel.getRtcEngine().muteLocalVideoStream(true)
    }
    updateForMutedVideo(YDLoginModel.getGid(), agoraModel.getMediaChatInfo().isMutedVideo())
  }

  abstract fun updateForConnected(uid: Int)

  /**
   * Formats the connect time as mm:ss, so 125 gives "02:05". It reschedules itself every 1000 ms
   * and stops once the activity is finishing or the call is no longer conversational.
   */
  fun refreshTimeTextView() {
    if (isFinishing() ||
      !agoraModel.getMediaChatInfo().isConversational()
    ) {
      return
    }
    val time = agoraModel.getMediaChatInfo().getConnectTime()
    val dcf = DecimalFormat("00")
    updateTimeTextView(
      dcf.format((time / 60).toLong()) + ":" +
        dcf.format((time % 60).toLong())
    )

    TaskManager.getMainExecutor().postDelayed(
      object : Task() {
        override fun run() {
          refreshTimeTextView()
        }
      }, 1000
    )
  }

  abstract fun updateTimeTextView(time: String)

  fun switchSpeaker() {
    // route 3 is the speakerphone route reported by the engine
    audioSpeaker = 3 != audioRoute
    agoraModel.getRtcEngine().setEnableSpeakerphone(audioSpeaker)
    agoraModel.getMediaChatInfo().setSpeaker(audioSpeaker)
  }

  abstract fun updateForUserOffline(uid: Int)

  /**
   * Called on the main thread from onFirstRemoteVideoDecoded; the worker thread must return a view
   * for the uid.
   */
  fun renderRemoteUi(uid: Int) {
    if (isFinishing()) {
      return
    }
    val view = agoraModel.getWorkerThread().renderRemoteViewFor(uid)
    renderRemoteView(uid, view!!)
  }

  abstract fun renderRemoteView(uid: Int, view: SurfaceView)

  /**
   * Flips the engine camera and records the flip in MediaChatInfo, which resetVideoState reads
   * back.
   */
  fun switchCamera() {
    agoraModel.getRtcEngine().switchCamera()
    agoraModel.getMediaChatInfo().toggleCamera()
  }

  abstract fun updateForUserJoined(uid: Int)

  /**
   * Sorts the list in place, because members is the same list object, and then moves the current
   * user's gid to the end. For example, [7, 3, 5] with gid 5 becomes [3, 7, 5]; a gid that is
   * absent is still appended.
   */
  fun updateMembers(memberIds: MutableList<Long>) {
    members = memberIds
    Collections.sort(members)
    val gid = YDApiClient.getModelManager().getYdAccountInfo().getGid()
    members.remove(gid)
    members.add(gid)
  }

  @SuppressLint("MissingSuperCall")
  protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
  }

  override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
    TaskManager.getMainExecutor().post(
      object : Task() {
        override fun run() {
          renderRemoteUi(uid)
        }
      }
    )
  }

  /**
   * Posted to the main thread, and ignored if the call already finished. Otherwise it marks the
   * call connected, stops ringing and notifications, and starts the timer.
   */
  override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
    TaskManager.getMainExecutor().post(
      object : Task() {
        override fun run() {
          if (finished || isFinishing()) {
            return
          }
          turnOnSensor()
          connected = true
          agoraModel.getMediaChatInfo().connected()
          updateForConnected(uid)
          MessageNotifier.getInstance().cancelVoipNotification()
          MessageNotifier.getInstance().stopTipRingtone()
          refreshTimeTextView()
          NotificationCenter.post(
            "kVoipInfoChanged",
            arrayOf<Any?>(sessionId)
          )
        }
      }
    )
  }

  /**
   * The back key is consumed, so the call screen cannot be left with it.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true
    }
    return super.onKeyDown(keyCode, event)
  }

  protected override fun onPause() {
    super.onPause()
    turnOffSensor()
    pause = true
  }

  /**
   * Clears any stale ear-close state before proximity handling restarts.
   */
  protected override fun onResume() {
    super.onResume()
    earClose = false
    pause = false
    turnOnSensor()
  }

  protected override fun onStart() {
    super.onStart()

    // Without the required permissions, the call is refused and the screen ends with the rejected
    // message.
    if (!checkPermission()) {
      leave(AgoraModel.Reason.Refuse, R.string.Rejected)
    }
  }

  override fun onUserJoined(uid: Int, elapsed: Int) {
    TaskManager.getMainExecutor().post(
      object : Task() {
        override fun run() {
          if (finished) {
            return
          }
          updateForUserJoined(uid)
        }
      }
    )
  }

  override fun onUserOffline(uid: Int, reason: Int) {
    TaskManager.getMainExecutor().post(
      object : Task() {
        override fun run() {
          updateForUserOffline(uid)
        }
      }
    )
  }

  /**
   * Audio permission is always required. Camera permission is skipped only for a voice-only
   * DoubleMeetingActivity.
   */
  fun checkPermission(): Boolean {
    if (!PermissionHelper.hasPermission(this, *PermissionHelper.AUDIO_PERMISSIONS)) {
      showToast(getString(R.string.permission_go_setting_adu))
      return false
    }
    if (this is DoubleMeetingActivity && !isVideo) {
      return true
    }
    if (!PermissionHelper.hasPermission(this, *PermissionHelper.CAMERA_PERMISSIONS)) {
      showToast(getString(R.string.permission_camera))
      return false
    }
    return true
  }

  /**
   * Proximity handling applies only to voice calls in DoubleMeetingActivity. A held wake lock
   * stops re-entry, and when the wake lock level is unsupported only the dimming listener acts.
   */
  @SuppressLint("InvalidWakeLockTag")
  fun turnOnSensor() {
    if (pause) {
      return
    }
    if (!isVideo && this is DoubleMeetingActivity) {
      if (wakeLock != null) {
        return
      }
      sensorManager?.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI)
      val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
      supportProximity = pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)
      if (supportProximity) {
        wakeLock = pm.newWakeLock(
          PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
          "VoipAT"
        )
        wakeLock?.acquire()
      }
    }
  }

  /**
   * Releases the listener and the wake lock; clearing wakeLock lets turnOnSensor acquire a new
   * one.
   */
  fun turnOffSensor() {
    sensorManager?.unregisterListener(sensorListener)
    wakeLock?.release()
    wakeLock = null
  }

  /**
   * Unmutes local and remote video and returns to the front camera if the back camera was left
   * selected.
   */
  private fun resetVideoState() {
    agoraModel.getRtcEngine().muteLocalVideoStream(false)
    agoraModel.getRtcEngine().muteAllRemoteVideoStreams(false)

    if (agoraModel.getMediaChatInfo().isBackCamera()) {
      switchCamera()
    }
  }

  /**
   * Type 9 carries an Int id and a String message, which are logged; id 101 also leaves and
   * finishes. Type 18 stores the route that switchSpeaker uses, and type 6 reports a uid's video
   * mute state on the main thread.
   */
  override fun onExtraCallback(type: Int, vararg data: Any) {
    when (type) {
      9 -> {
        val errorId = data[0] as Int
        val errorMsg = data[1] as String
        Logger.error("$errorMsg:$errorId")
        if (errorId == 101) {
          agoraModel.leave(AgoraModel.Reason.Leave)
          finish()
        }
      }
      18 -> audioRoute = data[0] as Int
      6 -> {
        val uid = data[0] as Int
        val muted = data[1] as Boolean
        TaskManager.getMainExecutor().post(
          object : Task() {
            override fun run() {
              updateForMutedVideo(uid.toLong(), muted)
            }
          }
        )
      }
    }
  }
}
