/*
 * Runs the screen for a one-to-one voice or video call, built on call state and media helpers
 * inherited from VoipBaseActivity and on the room operations of agoraModel. An outgoing call
 * starts in createRoomAndInitMode, which creates the room and then starts the waitCalling poll. An
 * incoming call shows the waiting layout until Accept runs joinRoomAndInit. updateUI recomputes
 * the visibility of the views from the flags isVideo, connected, called, inviter and
 * controlsVisible, so handlers change those flags first and then call it. Annotated notification
 * handlers ignore events for other sessions and end the call through leave or finishForMessage.
 */
package im.xinda.youdu.ui.activities

import android.graphics.Color
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.AgoraModel
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.utils.ViewAnimations
import im.xinda.youdu.ui.widget.AsyImageView
import im.xinda.youdu.ui.widget.HeadPortraitView

import notification.MessageNotifier

import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class DoubleMeetingActivity : VoipBaseActivity(), View.OnClickListener {


    /**
     * False while the local preview is in the big frame and the remote view is in the small one,
     * which is the layout built by initLocalVideo and renderRemoteView. Each completed
     * swapSurfaceViews flips it.
     */
    private var surfacesSwapped = false

    /**
     * Set once the other side switches the call to audio. waitCalling then skips the ten-second
     * "waiting too long" tip.
     */
    private var voipTypeChanged: Boolean = false

    /**
     * Views of the incoming-call screen. updateWaitingView shows it only while isIncomingRinging
     * holds.
     */
    private lateinit var waitingVideoMainLayout: RelativeLayout
    private lateinit var waitingHangupImage: ImageView
    private lateinit var waitingAcceptImage: ImageView
    private lateinit var waitingHeadPortraitView: HeadPortraitView
    private lateinit var waitingHeadNameTextView: TextView
    private lateinit var waitingHeadTipTextView: TextView

    private lateinit var waitingSwitchToAudioLayout: LinearLayout
    private lateinit var waitingSwitchToAudioImage: ImageView

    private lateinit var waitingBackgroundImage: AsyImageView


    /**
     * Views of the in-call screen. findViewsId binds them, and refreshCallViews decides which are
     * visible.
     */
    private lateinit var videoOpLayout: LinearLayout
    private lateinit var audioOpLayout: LinearLayout
    private lateinit var suspendImage: ImageView
    private lateinit var middleFloatTipTextView: TextView
    private lateinit var bigSurfaceFrame: FrameLayout
    private lateinit var smallSurfaceFrame: FrameLayout
    private lateinit var timeTextView: TextView
    private lateinit var videoToAudioImage: ImageView
    private lateinit var videoHangUpImage: ImageView
    private lateinit var videoSwitchCameraImage: ImageView
    private lateinit var audioMuteImage: ImageView
    private lateinit var audioHangUpImage: ImageView
    private lateinit var audioSpeakerImage: ImageView
    private lateinit var headPortraitView: HeadPortraitView
    private lateinit var headNameTextView: TextView

    private lateinit var backgroundImage: AsyImageView

    private lateinit var headLayout: LinearLayout
    private lateinit var opLayout: LinearLayout


    /**
     * Asks the server to turn the video call into a voice call. On success the UI switches to
     * audio, and on an incoming call the Accept button is then clicked, so switching also answers
     * the call. On failure a hint is shown unless the activity is closing.
     */
    private fun requestSwitchToAudio() {
        if (finished) {
            return
        }

        agoraModel.changeVoipType(sessionId) { success ->
            if (success) {
                switchToAudioMode()

                if (called) {
                    // performClick goes through onClick, which does nothing if finished or
                    // earClose is set, so the auto-answer can be dropped in those states.
                    waitingAcceptImage.performClick()
                }
            } else {
                if (!isFinishing) {
                    showHint(getString(StringRes.switch_to_voice_call_failed), false)
                }
            }
        }
    }

    /**
     * Acts as a re-entry guard: a nonzero joinRoomTime means a join is already running, and false
     * tells the caller to stop. postJoinCallback resets joinRoomTime to 0 when the join is done.
     */
    private fun joinRoom():Boolean {
        if (joinRoomTime > 0) {
            return false
        }

        // The join start time, which postJoinCallback uses to keep the connecting tip visible for
        // a minimum time.
        joinRoomTime = System.currentTimeMillis()
        middleFloatTipTextView.visibility = View.VISIBLE
        middleFloatTipTextView.text = getString(StringRes.connecting)

        return true;
    }

    /**
     * True for a received call that has not connected yet and has a known inviter. An inviter of
     * -1 counts as no invitation, so the waiting screen is not shown.
     */
    private fun isIncomingRinging():Boolean {
        return (called && !connected && inviter != -1L)
    }



    /**
     * Swaps which side fills the screen. It acts only when both frames hold a view and both render
     * views exist, and otherwise it leaves surfacesSwapped unchanged.
     */
    private fun swapSurfaceViews() {
        if (smallSurfaceFrame.childCount > 0) {
            if (bigSurfaceFrame.childCount > 0) {
                val remoteView = agoraModel.workerThread.getRenderView(sessionInfo!!.otherGid.toInt())
                val localView = agoraModel.workerThread.localView
                if (remoteView != null && localView != null) {
                    // The view placed in the small frame is raised with
                    // setZOrderOnTop/MediaOverlay so its SurfaceView draws above the full-screen
                    // one, and the other view is lowered.
                    if (!surfacesSwapped) {
                        bigSurfaceFrame.removeAllViews()
                        smallSurfaceFrame.removeAllViews()
                        bigSurfaceFrame.addView(remoteView)
                        smallSurfaceFrame.addView(localView)

                        localView.setZOrderOnTop(true)
                        localView.setZOrderMediaOverlay(true)
                        remoteView.setZOrderOnTop(false)
                        remoteView.setZOrderMediaOverlay(false)
                    } else {
                        bigSurfaceFrame.removeAllViews()
                        smallSurfaceFrame.removeAllViews()
                        bigSurfaceFrame.addView(localView)
                        smallSurfaceFrame.addView(remoteView)

                        remoteView.setZOrderOnTop(true)
                        remoteView.setZOrderMediaOverlay(true)
                        localView.setZOrderOnTop(false)
                        localView.setZOrderMediaOverlay(false)
                    }

                    surfacesSwapped = !surfacesSwapped
                }
            }
        }
    }

    /**
     * isVideo must be false before initLocalAudio runs, because initLocalAudio returns early for
     * video. The speaker is reset to off and the controls are forced visible, so a hidden video
     * toolbar reappears.
     */
    private fun switchToAudioMode() {
        isVideo = false
        audioSpeaker = false
        controlsVisible = true
        updateUI()
        initLocalAudio()
    }

    /**
     * Whether the op bar and the minimise button are shown. Only taps on the video surface or the
     * op bar toggle it, and switchToAudioMode resets it to true.
     */
    private var controlsVisible = true
    private fun toggleControls() {
        controlsVisible = !controlsVisible
        if (controlsVisible) {
            opLayout.visibility = View.VISIBLE
            suspendImage.visibility = View.VISIBLE
            // The slide animations run for 150 ms. When hiding, the helpers both animate and hide
            // the views, so visibility is not set here.
            ViewAnimations.slideInFromBottom(opLayout, 150)
            ViewAnimations.slideInFromTop(suspendImage, 150)
        } else {
            ViewAnimations.slideOutToBottomAndHide(opLayout, 150)
            ViewAnimations.slideOutToTopAndHide(suspendImage, 150)
        }
    }

    /**
     * Hides the waiting layout unless the call is ringing in, then returns once connected. Before
     * connection, an outgoing call puts "waiting for answer" in the time label, and an incoming
     * one fills in the inviter's name, avatar and invite text.
     */
    private fun updateWaitingView() {
        waitingVideoMainLayout.visibility = if (isIncomingRinging()) View.VISIBLE else View.GONE
        if (connected) {
            return
        }

        if (!called) {
            timeTextView.text = getString(StringRes.waiting_for_answer)
        } else if (isIncomingRinging()) {
            waitingHeadNameTextView.text = UIModel.getOrgDisplayName(inviter)
            ImageLoader.getInstance().loadHead(waitingHeadPortraitView, inviter)
            ImageLoader.getInstance().loadHead(waitingBackgroundImage, inviter)
            waitingHeadTipTextView.text = getString(if (isVideo) StringRes.invite_you_to_video_call else StringRes.invite_you_to_voice_call)

            // "Switch to audio" is offered on the incoming screen only for video invitations.
            waitingSwitchToAudioLayout.visibility = if (!isVideo) View.GONE else View.VISIBLE
        }
    }

    //刷新通话界面
    private fun refreshCallViews() {
        headLayout.visibility = if (isVideo) View.GONE else View.VISIBLE
        backgroundImage.visibility = if (isVideo) View.GONE else View.VISIBLE
        if (!isVideo) {
            headNameTextView.text = UIModel.getOrgDisplayName(sessionInfo!!.otherGid)
            ImageLoader.getInstance().loadHead(headPortraitView, sessionInfo!!.otherGid)
            ImageLoader.getInstance().loadHead(backgroundImage, sessionInfo!!.otherGid)
        }
        // The op bars are hidden exactly while an incoming call is ringing. They show when
        // connected, for outgoing calls, or when inviter is -1. For example, an unanswered
        // incoming video call with inviter 42 hides both bars, because the waiting layout supplies
        // hang-up and accept.
        videoOpLayout.visibility = if (isVideo && (connected || !called || inviter == -1L)) View.VISIBLE else View.GONE
        audioOpLayout.visibility = if (!isVideo && (connected || !called || inviter == -1L)) View.VISIBLE else View.GONE
        timeTextView.visibility = if (connected) View.VISIBLE else View.INVISIBLE

        opLayout.visibility = if (controlsVisible) View.VISIBLE else View.GONE
        suspendImage.visibility = if (connected && controlsVisible) View.VISIBLE else View.GONE

        // The small frame only makes sense after the remote video arrives, so it is hidden before
        // connection even in video mode.
        smallSurfaceFrame.visibility = if (connected && isVideo) View.VISIBLE else View.GONE
        bigSurfaceFrame.visibility = if (isVideo) View.VISIBLE else View.GONE

        audioMuteImage.setImageDrawable(drawableOf(if (audioMuted) DrawableRes.audio_mute_on else DrawableRes.audio_mute_off))
        audioSpeakerImage.setImageDrawable(drawableOf(if (audioSpeaker) DrawableRes.audio_speaker_on else DrawableRes.audio_speaker_off))

        // Mute and speaker are dimmed to half opacity until connected. onClick ignores them until
        // then as well.
        audioMuteImage.alpha = if (!connected) 0.5f else 1.0f
        audioSpeakerImage.alpha = if (!connected) 0.5f else 1.0f

        // In a connected voice call with the speaker off, the middle tip reminds the user of that.
        // onClick keeps the same rule when the speaker is toggled.
        if (!isVideo && connected && !finished) {
            middleFloatTipTextView.visibility = if (!audioSpeaker) View.VISIBLE else View.GONE
            middleFloatTipTextView.text = getString(StringRes.speaker_off_tip)
        }
    }

    override fun onRecover() { }
    /**
     * Creates the room for an outgoing call with the other party's gid. In the callback, a null or
     * nonzero code ends the activity with a message: 1102 gives the busy text, 1104 the try-again
     * text, and any other code the generic start-failed text for the call type. A code of 0 starts
     * local media, records callStartTime and begins the waitCalling poll.
     */
    override fun createRoomAndInitMode() {
        if (finished) {
            return
        }

        val userID = sessionInfo!!.otherGid
        agoraModel.createSingleRoom(sessionId, userID, isVideo) { i: Int? ->

            if (i == null || i != 0) {

                if (i != null && i == 1102) {
                    val msg = getString(StringRes.subscriber_busy)
                    finishForMessage(msg)
                } else if(i != null && i == 1104) {
                    val msg = getString(StringRes.video_chating_please_try_again)
                    finishForMessage(msg)
                } else {
                    val msg = getString(if (isVideo) StringRes.start_video_call_failed else StringRes.start_voice_call_failed)
                    finishForMessage(msg)
                }


            } else {

                initLocalMedia()
                callStartTime = System.currentTimeMillis()
                waitCalling()
            }
        }
    }

    override fun findViewsId() {
        videoOpLayout = findViewById(IdRes.double_meeting_video_op_ll) as LinearLayout
        audioOpLayout = findViewById(IdRes.double_meeting_audio_op_ll) as LinearLayout
        suspendImage = findViewById(IdRes.suspend_imageview) as ImageView
        middleFloatTipTextView = findViewById(IdRes.double_meeting_middle_tip_textview) as TextView
        bigSurfaceFrame = findViewById(IdRes.double_meeting_big_surface_frame) as FrameLayout
        smallSurfaceFrame = findViewById(IdRes.double_meeting_small_surface_frame) as FrameLayout

        timeTextView = findViewById(IdRes.double_meeting_top_op_time_textview) as TextView
        videoToAudioImage = findViewById(IdRes.double_meeting_video_op_to_audio_imageview) as ImageView
        videoHangUpImage = findViewById(IdRes.double_meeting_video_op_to_hang_up_imageview) as ImageView
        videoSwitchCameraImage = findViewById(IdRes.double_meeting_video_op_switch_camera_imageview) as ImageView
        audioMuteImage = findViewById(IdRes.double_meeting_audio_op_to_mute_imageview) as ImageView
        audioHangUpImage = findViewById(IdRes.double_meeting_audio_op_to_hang_up_imageview) as ImageView
        audioSpeakerImage = findViewById(IdRes.double_meeting_audio_op_to_speaker_imageview) as ImageView
        backgroundImage = findViewById(IdRes.audio_call_background_imageview) as AsyImageView

        // Both avatar backgrounds get a dark colour filter with alpha 243 of 255, so the enlarged
        // avatar shows only faintly behind the controls.
        backgroundImage.setColorFilter(Color.argb(243, 43, 51, 63))

        headPortraitView = findViewById(IdRes.audio_call_head_middle_imageview) as HeadPortraitView
        headNameTextView = findViewById(IdRes.audio_call_head_middle_name_textview) as TextView
        headLayout = findViewById(IdRes.audio_call_header_middle_ll) as LinearLayout
        opLayout = findViewById(IdRes.double_meeting_op_ll) as LinearLayout

        //waiting
        waitingVideoMainLayout = findViewById(IdRes.video_call_waiting_main_rl) as RelativeLayout
        waitingHangupImage = findViewById(IdRes.video_called_op_to_hang_up_imageview) as ImageView
        waitingAcceptImage = findViewById(IdRes.video_called_op_accept_imageview) as ImageView
        waitingHeadPortraitView = findViewById(IdRes.video_calling_head_middle_imageview) as HeadPortraitView

        waitingHeadNameTextView = findViewById(IdRes.video_calling_head_middle_name_textview) as TextView
        waitingHeadTipTextView = findViewById(IdRes.video_calling_head_middle_tip_textview) as TextView
        waitingBackgroundImage = findViewById(IdRes.video_calling_background_imageview) as AsyImageView
        waitingBackgroundImage.setColorFilter(Color.argb(243, 43, 51, 63))


        waitingSwitchToAudioLayout = findViewById(IdRes.video_calling_video_op_to_audio_ll) as LinearLayout
        waitingSwitchToAudioImage = findViewById(IdRes.video_calling_video_op_to_audio_imageview) as ImageView
        findViewById<View>(IdRes.back_ground_image_cover).visibility = View.GONE


    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_double_meeting;
    }

    /**
     * Used only in voice mode. It turns on the sensor, sets the RTC state to audio and hides the
     * video frame.
     */
    override fun initLocalAudio() {
        if (isVideo) {
            return
        }

        turnOnSensor()

        agoraModel.setRtcState(isVideo, false)
        audioMuteImage.setImageDrawable(drawableOf(if (audioMuted) DrawableRes.audio_mute_on else DrawableRes.audio_mute_off))
        bigSurfaceFrame.visibility = View.GONE
    }

    /**
     * Used only in video mode. The local preview from renderLocalView replaces anything already in
     * the big frame, so calling it again does not stack views.
     */
    override fun initLocalVideo() {
        if (!isVideo) {
            return
        }

        bigSurfaceFrame.visibility = View.VISIBLE

        agoraModel.setRtcState(isVideo, false)
        val surfaceView = agoraModel.workerThread.renderLocalView()
        bigSurfaceFrame.removeAllViews()
        bigSurfaceFrame.addView(surfaceView)
    }

    /**
     * When the model's current conversation is this session, the local media is started again.
     * After 200 ms the remote render view is detached from its old parent and given MATCH_PARENT
     * size (-1, -1), then passed to renderRemoteView. The task does nothing if no remote view
     * exists yet.
     */
    override fun initSecondaryIfOvermuch() {
        super.initSecondaryIfOvermuch()
        if (agoraModel.mediaChatInfo.isConversational
                && sessionId == agoraModel.mediaChatInfo.sessionId) {

            initLocalMedia()
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {

                    val surfaceView = agoraModel.workerThread.getRenderView(sessionInfo!!.otherGid.toInt()) ?: return
                    val parent = surfaceView.parent as ViewGroup?
                    parent?.removeView(surfaceView)
                    surfaceView.layoutParams = FrameLayout.LayoutParams(-1, -1)

                    val remoteSurfaceView = agoraModel.workerThread.getRenderView(sessionInfo!!.otherGid.toInt())
                    renderRemoteView(sessionInfo!!.otherGid.toInt(), remoteSurfaceView)
                }
            }, 200)

        }
    }

    /**
     * Joins the existing room for this session, guarded by joinRoom so that repeated Accept taps
     * start only one join. Either result goes through postJoinCallback, so the connecting tip
     * stays visible for a minimum time before media start or the failure is reported.
     */
    override fun joinRoomAndInit(closeIfFailed: Boolean) {
        if (finished) {
            return
        }

        if (!joinRoom()) {
            return
        }

        agoraModel.joinRoom(sessionId) { success: Boolean? ->
            postJoinCallback { param: Boolean? ->
                if (success!!) {

                    initLocalMedia()
                    joinChannel()

                } else {

                    val msg = getString(if (isVideo) StringRes.join_video_call_failed else StringRes.join_voice_call_failed)
                    // closeIfFailed chooses between ending the activity with the message and
                    // keeping it open behind an alert dialog.
                    if (closeIfFailed) {
                        finishForMessage(msg)
                    } else {
                        showAlertDialog(msg)
                    }
                }
            }
        }
    }

    /**
     * The toolbar is made transparent and hidden so the call views fill the screen. This activity
     * handles every button and both video frames in onClick.
     */
    override fun loadDataAndBindListeners() {
        toolbar.setBackgroundColor(Color.argb(0, 0, 0, 0))
        toolbar.visibility = View.GONE
        videoToAudioImage.setOnClickListener(this)
        videoHangUpImage.setOnClickListener(this)
        videoSwitchCameraImage.setOnClickListener(this)

        audioMuteImage.setOnClickListener(this)
        audioHangUpImage.setOnClickListener(this)
        audioSpeakerImage.setOnClickListener(this)

        waitingHangupImage.setOnClickListener(this)
        waitingAcceptImage.setOnClickListener(this)
        suspendImage.setOnClickListener(this)

        smallSurfaceFrame.setOnClickListener(this)
        bigSurfaceFrame.setOnClickListener(this)
        opLayout.setOnClickListener(this)

        // This is shown by default. updateWaitingView hides it again for voice invitations.
        waitingSwitchToAudioLayout.visibility = View.VISIBLE
        waitingSwitchToAudioImage.setOnClickListener(this)


    }

    /**
     * One dispatcher for all taps, ignored after the call has finished or while earClose is set.
     * Hang-up counts as Leave when connected and as Cancel before connection, so an unanswered
     * outgoing call is reported as cancelled.
     */
    override fun onClick(view: View) {

        if (finished || earClose) {
            return
        }

        val id = view.id
        if (id == IdRes.double_meeting_audio_op_to_hang_up_imageview || id == IdRes.double_meeting_video_op_to_hang_up_imageview || id == IdRes.accept_cancel_image) {

            leave(if (view.id != IdRes.accept_cancel_image && connected) AgoraModel.Reason.Leave else AgoraModel.Reason.Cancel, StringRes.call_ended)

        } else if (id == IdRes.double_meeting_audio_op_to_mute_imageview) {
            if (!connected) {
                return
            }//设置静音
            mutedAudio()
            audioMuteImage.setImageDrawable(drawableOf(if (audioMuted) DrawableRes.audio_mute_on else DrawableRes.audio_mute_off))

        } else if (id == IdRes.double_meeting_audio_op_to_speaker_imageview) {
            if (!connected) {
                return
            }
            switchSpeaker()

            audioSpeakerImage.setImageDrawable(drawableOf(if (audioSpeaker) DrawableRes.audio_speaker_on else DrawableRes.audio_speaker_off))
            middleFloatTipTextView.visibility = if (audioSpeaker) View.GONE else View.VISIBLE

        } else if (id == IdRes.double_meeting_video_op_switch_camera_imageview) {

            switchCamera()

        } else if (id == IdRes.double_meeting_small_surface_frame) {
            // Both surfaces are lowered first. swapSurfaceViews then raises the one it puts in the
            // small frame, and if the swap is skipped both stay lowered.
            val remoteView = agoraModel.workerThread.getRenderView(sessionInfo!!.otherGid.toInt())
            val localView = agoraModel.workerThread.localView
            localView?.setZOrderOnTop(false);
            localView?.setZOrderMediaOverlay(false);
            remoteView?.setZOrderOnTop(false)
            remoteView?.setZOrderMediaOverlay(false)

            swapSurfaceViews()
        } else if (id == IdRes.suspend_imageview) {
            //minimize
            finished = MessageNotifier.getInstance().showFloatWindow(this, AT_SYSTEM_SETTING)
        } else if (id == IdRes.video_called_op_to_hang_up_imageview) {
            //拒绝视频通话
            leave(AgoraModel.Reason.Refuse, StringRes.call_refused)
        } else if (id == IdRes.video_called_op_accept_imageview) {
            //接受通话
            joinRoomAndInit()
        } else if (id == IdRes.double_meeting_video_op_to_audio_imageview || id == IdRes.video_calling_video_op_to_audio_imageview) {
            requestSwitchToAudio()
        } else if (id == IdRes.double_meeting_big_surface_frame || id == IdRes.double_meeting_op_ll) {
            // Tapping the surface or the op bar does nothing before connection. After connection
            // it toggles the controls only in video mode.
            if (!connected) {
                return
            }

            if (isVideo) {
                // toggle opLayout and minimize status
                toggleControls()
            }
        }

    }

    /**
     * In video mode the remote view goes into the small frame, replacing any earlier one, and is
     * raised above the full-screen local preview.
     */
    override fun renderRemoteView(uid: Int, remoteView: SurfaceView) {

        if (isVideo) {
            smallSurfaceFrame.visibility = View.VISIBLE
            smallSurfaceFrame.removeAllViews()
            smallSurfaceFrame.addView(remoteView)
            remoteView.setZOrderOnTop(true)
            remoteView.setZOrderMediaOverlay(true)
        }
    }

    /**
     * The connecting tip is cleared before updateUI. refreshCallViews may show it again as the
     * speaker-off tip for voice calls.
     */
    override fun updateForConnected(uid: Int) {
        middleFloatTipTextView.visibility = View.GONE
        updateUI()
    }

    override fun updateForUserOffline(uid: Int) {
    }

    override fun updateForMutedVideo(uid: Long, muted: Boolean) {
    }

    override fun updateForUserJoined(uid: Int) {
        // Stores the joined user's uid as the other party's gid in the shared call info.
        agoraModel.mediaChatInfo.otherGid = uid
    }


    /**
     * Shows the end-of-call text in the middle tip.
     */
    override fun updateForFinished(info: String) {
        middleFloatTipTextView.visibility = View.VISIBLE
        middleFloatTipTextView.text = info
    }

    override fun updateTimeTextView(timeStr: String) {
        timeTextView.text = timeStr
    }

    /**
     * Waiting-screen visibility depends on the same flags, so both parts are refreshed together
     * after any change.
     */
    override fun updateUI() {
        refreshCallViews()
        updateWaitingView()
    }

    /* ------------------ receive notification ------------ */


    @NotificationHandler(name = "kVoipInfoChanged")
    private fun onVoipInfoChanged(voipId: String) {
        // Events for other sessions are ignored. Once the model says the call can be left, the
        // message depends on direction: the caller sees "call ended", and a receiver sees "ended
        // by the other side".
        if (voipId != sessionId) {
            return
        }

        if (agoraModel.getVoipInfo(voipId).canLeave()) {
            leave(AgoraModel.Reason.Leave, if (!called) StringRes.call_ended else StringRes.call_ended_by_other)
        }
    }

    /* ------------------ receive notification ------------ */

    @NotificationHandler(name = "kVoipUserJoin")
    private fun onUserJoin(voipId: String?, uid: Long) {
        if (sessionId != voipId) {
            return
        }
        // If our own uid joins while this device is not joining, another device of ours has
        // answered, so this screen closes. Any other join re-runs joinChannel.
        if (uid == agoraModel.mediaChatInfo.uid.toLong() && !joining) {
            val msg = getString(StringRes.answered_by_other_device)
            finishForMessage(msg)
        } else {
            //如果其他用户在VOIP视频通话中加入到我所在的房间则
            joinChannel()
        }
    }


    @NotificationHandler(name = "kVoipUserReuse")
    private fun onRefuse(voipId: String?, gid: Long, desName: String?) {
        if (sessionId != voipId) {
            return
        }

        // A refusal from the other party closes the call. A refusal carrying our own gid closes it
        // only if DeviceUtils reports that desName is another device. Other gids are ignored.
        if (gid == sessionInfo!!.otherGid) {
            finishForMessage(getString(StringRes.video_call_rejected))
        } else if (gid == YDLoginModel.getGid()) {
            if (DeviceUtils.isOtherDevice(this, desName)) {
                finishForMessage(getString(StringRes.reject_by_other_device))
            }

        }
    }

    @NotificationHandler(name = "kNotification_YDMAIN_OVER")
    private fun onStopVoipOrVideo() {
        Logger.info("ActivityLifecycleListener onStopViopOrVideo")
        // Ends the call with the reason that fits its state: Refuse for a received call, Cancel
        // for an outgoing call not yet connected, and Leave once connected.
        if (called) {
            leave(AgoraModel.Reason.Refuse, StringRes.call_refused)
        } else {
            leave(if (!connected) AgoraModel.Reason.Cancel else AgoraModel.Reason.Leave, StringRes.call_ended)
        }
    }


    /**
     * Polls every 5000 ms on the main executor until the activity is finishing or connected. It
     * gives up with "no response" at the first poll more than 60 s after callStartTime.
     */
    private fun waitCalling() {
        if (isFinishing || connected) {
            return
        }

        val curTime = System.currentTimeMillis()

        if (curTime - callStartTime > 60 * 1000) {
            finishForMessage(getString(StringRes.no_response))
            return
        }

        // Tip schedule by elapsed time: under 10 s the "waiting for answer" tip is set if the tip
        // is empty, 10–20 s shows "waiting too long" unless the call type changed, and from 20 s
        // the tip is hidden. For example, the poll at 15 s shows the long-wait tip, and the one at
        // 25 s hides it.
        if (curTime - callStartTime >= 20 * 1000) {

            middleFloatTipTextView.visibility = View.GONE

        } else if (curTime - callStartTime >= 10 * 1000 && !voipTypeChanged) {

            middleFloatTipTextView.visibility = View.VISIBLE
            middleFloatTipTextView.text = getString(StringRes.waiting_too_long_tip)

        } else if (middleFloatTipTextView.text.isEmpty()) {

            middleFloatTipTextView.visibility = View.VISIBLE
            middleFloatTipTextView.text = getString(StringRes.waiting_for_answer_tip)

        }

        TaskManager.getMainExecutor().postDelayed(object : Task() {
            override fun run() {
                waitCalling();
            }
        }, 5000)


    }


    /**
     * The other side turned video off. The flag also mutes the long-wait tip in waitCalling.
     */
    @NotificationHandler(name = "kVoipTypeChanged")
    private fun onDisableVideo(voipId: String) {
        if (sessionId == voipId) {
            voipTypeChanged = true
            switchToAudioMode()
        }
    }

    // Keeps the joining tip visible for at least 500 ms after the join started
    private fun postJoinCallback(callback: TaskCallback<Boolean>) {
        // Resets joinRoomTime so joinRoom can run again. The delay is 500 ms minus the time
        // already spent: a join that began 120 ms ago waits 380 ms, and one that took 700 ms runs
        // at once because of the max with 0.
        TaskManager.getMainExecutor().postDelayed(object : Task() {
            override fun run() {
                joinRoomTime = 0;
                middleFloatTipTextView.visibility = View.GONE;
                callback.onFinished(true);
            }
        }, Math.max(0, 500 - (System.currentTimeMillis() - joinRoomTime)));

    }

}
