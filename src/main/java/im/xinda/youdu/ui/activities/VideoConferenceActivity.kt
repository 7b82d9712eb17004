/*
 * Drives a multi-party voice or video call screen on top of VoipBaseActivity and the Agora model:
 * it shows an incoming-invite panel, creates or joins a room, and lays members out in a square
 * grid. Each member gets one cached FrameLayout cell keyed by gid in views, which is placed in
 * surfaceRl and may hold that member's render surface. Notification handlers and base-class
 * callbacks feed membership and state changes into updateUI, which refreshes the waiting panel,
 * the control icons and then the grid. A join is gated by joinRoomTime, so a second join cannot
 * start until the delayed task has reset it. An outgoing call is polled every five seconds until
 * it connects, times out or the activity finishes.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.util.LongSparseArray
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.chat.view.AppNavigator

import im.xinda.youdu.sdk.datastructure.tables.Attachment
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.AgoraModel
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.widget.AsyImageView
import im.xinda.youdu.ui.widget.HeadPortraitView
import im.xinda.youdu.ui.widget.LargeHeadPortraitView

import notification.MessageNotifier

import java.util.ArrayList

import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class VideoConferenceActivity : VoipBaseActivity(), View.OnClickListener {
    private lateinit var headTipTV: TextView
    private lateinit var headNameTV: TextView
    private lateinit var memberLl: LinearLayout
    private lateinit var surfaceRl: RelativeLayout
    lateinit var middleFloatTV: TextView
    private lateinit var muteAudioIV: ImageView
    private lateinit var muteVideoIV: ImageView
    private lateinit var handFreeIV: ImageView
    private lateinit var hangupIV: ImageView
    private lateinit var suspendIV: ImageView
    private lateinit var timeTV: TextView
    private lateinit var addMemberIV: ImageView
    private lateinit var hangupTV: TextView
    private lateinit var waitingBackgroundIV: AsyImageView
    private lateinit var waitingMainRl: RelativeLayout
    private lateinit var waitingHangupIV: ImageView
    private lateinit var waitingAcceptIV: ImageView
    private lateinit var headView: HeadPortraitView

    override fun getContentViewId(): Int {
        return LayoutRes.activity_video_conference
    }

    companion object {

        /**
         * Request code for the member selector opened from onClick; onActivityResult acts only on
         * results carrying this code.
         */
        val AT_ADD_MEMBER = 1

    }

    override fun findViewsId() {
        suspendIV = findViewById(IdRes.conference_suspend) as ImageView
        hangupIV = findViewById(IdRes.conference_hangup) as ImageView
        handFreeIV = findViewById(IdRes.conference_hand_free) as ImageView
        muteAudioIV = findViewById(IdRes.conference_mute_audio) as ImageView
        muteVideoIV = findViewById(IdRes.conference_mute_video) as ImageView
        timeTV = findViewById(IdRes.conference_time) as TextView
        surfaceRl = findViewById(IdRes.conference_surface) as RelativeLayout
        addMemberIV = findViewById(IdRes.conference_add_member) as ImageView
        hangupTV = findViewById(IdRes.conference_hangup_text) as TextView
        middleFloatTV = findViewById(IdRes.conference_middle_float) as TextView

        waitingMainRl = findViewById(IdRes.conference_waiting_main) as RelativeLayout
        waitingHangupIV = findViewById(IdRes.conference_waiting_hangup) as ImageView
        waitingAcceptIV = findViewById(IdRes.conference_waiting_accept) as ImageView
        headView = findViewById<HeadPortraitView>(IdRes.conference_head)

        headNameTV = findViewById<TextView>(IdRes.conference_head_name)
        headTipTV = findViewById<TextView>(IdRes.conference_head_tip)
        waitingBackgroundIV = findViewById<AsyImageView>(IdRes.conference_waiting_background)
        // Tints the inviter's avatar backdrop with a nearly opaque dark colour (alpha 243 of 255)
        // so the panel text stays readable over any picture.
        waitingBackgroundIV.setColorFilter(Color.argb(243, 43, 51, 63))

        memberLl = findViewById<LinearLayout>(IdRes.conference_member_list)

    }

    override fun initLocalVideo() {
        // Only acts in video mode; initLocalAudio covers the other case, so only one of the two
        // changes local media for a given call.
        if (!this.isVideo) {
            return
        }
        setLocalVideoEnabled(true)

    }

    override fun initLocalAudio() {
        if (this.isVideo) {
            return
        }
        // In voice mode this turns local video off, sets the camera-off icon and still places the
        // local view in the own cell.
        setLocalVideoEnabled(false)

    }

    override fun loadDataAndBindListeners() {
        // The toolbar is hidden, and all call buttons below route through onClick, which
        // dispatches on view id.
        toolbar.setBackgroundColor(Color.argb(0, 0, 0, 0))
        toolbar.visibility = View.GONE
        suspendIV.setOnClickListener(this)
        muteAudioIV.setOnClickListener(this)
        muteVideoIV.setOnClickListener(this)
        handFreeIV.setOnClickListener(this)
        hangupIV.setOnClickListener(this)
        addMemberIV.setOnClickListener(this)
        waitingHangupIV.setOnClickListener(this)
        waitingAcceptIV.setOnClickListener(this)
    }



    private fun createRoomForSelected(select: ArrayList<Long>) {
        if (finished) {
            return
        }
        // Uses defaultVideo rather than the current isVideo, so added members start in the call's
        // default media mode; on success the callback does nothing further.
        agoraModel.createMultiRoom(sessionId, select, defaultVideo){
            if (it == null || it != 0) {
                // A null code also counts as failure and is shown as the text "null" in the
                // error-code part of the message.
                finishForMessage("${getString(StringRes.add_member_failed)}，${getString(StringRes.error_code_format, it.toString())}")
                return@createMultiRoom
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the add-member selector is handled; any other request or a
        // cancelled selection is ignored.
        if (resultCode != Activity.RESULT_OK || requestCode != AT_ADD_MEMBER) {
            return
        }
        val select = data?.getSerializableExtra("select") as ArrayList<Long>
        createRoomForSelected(select)


    }

    override fun updateTimeTextView(timeString: String) {
        timeTV.text = timeString
    }

    override fun updateForFinished(msg: String) {
        middleFloatTV.visibility = View.VISIBLE
        middleFloatTV.text = msg
    }

    override fun updateForConnected(uid: Int) {
        updateUI()

    }

    override fun renderRemoteView(uid: Int, surfaceView: SurfaceView) {
        layoutMemberView(surfaceView, uid.toLong())
    }

    // Top-left corner of a member's cell in the square grid
    private fun getMemberPoint(position: Int): Point {
        val screenWidth = DisplayUtils.getScreenWidth(this)
        // Two columns for up to four members, three for more; cells are square, so the row height
        // equals the column width.
        val maxCol = if (members.size > 4) 3 else 2
        val maxRow = members.size / maxCol
        val itemWidth = screenWidth / maxCol

        val row = position / maxCol
        val col = position % maxCol
        var xOffset = 0
        var yOffset = 0

        // Centre the last, partly filled row
        if (row == maxRow) {
            // Example with five members: maxCol 3, maxRow 1, the last row holds 5 % 3 = 2 cells,
            // so position 3 (row 1, col 0) is shifted right by (3 - 2) * w/3 / 2 = w/6.
            xOffset = (maxCol - getLastRowCount(maxCol)) * itemWidth / 2
        }

        // One or two members and five or six members only fill part of the screen height, so the
        // grid moves down by half a cell; with five members position 3 ends at x = w/6, y = w/6 +
        // w/3 = w/2.
        if (members.size < 3) {
            yOffset += screenWidth / maxCol / 2
        } else if (5 <= members.size && members.size < 7) {
            yOffset += screenWidth / maxCol / 2
        }

        return Point(col * screenWidth / maxCol + xOffset, yOffset + screenWidth * row / maxCol)

    }

    private fun downloadHeadIfNeeded(gid: Long) {
        // The gid is passed as a string key; the two true flags are handed on to the avatar model
        // unchanged.
        YDApiClient.getModelManager().avatarModel.checkHeadAndDownload("" + gid, true, true)

    }


    /**
     * One cell per member gid; cells are reused across refreshes so an attached surface and loaded
     * avatar survive, and removeStaleMemberViews drops those of members who are gone.
     */
    var views = LongSparseArray<FrameLayout>()

    private fun getOrCreateMemberLayout(gid: Long): FrameLayout {
        var v = views.get(gid)
        if (v == null) {
            // Inflated with no parent, so the cell has no layout params until it is added to
            // surfaceRl.
            v = View.inflate(this, LayoutRes.item_conference_member, null) as FrameLayout
            views.put(gid, v!!)
        }
        return v
    }

    private fun getLastRowCount(maxCol: Int): Int {
        // A full last row counts as maxCol cells, e.g. 6 members in 3 columns gives 3, not 0.
        return if (members.size % maxCol != 0) members.size % maxCol else maxCol

    }

    // Keeps the joining hint visible for at least 500 ms after joining started
    private fun runAfterJoinDelay(callback: TaskCallback<Boolean>) {
        TaskManager.getMainExecutor().postDelayed(object : Task() {
            override fun run() {
                joinRoomTime = 0
                middleFloatTV.visibility = View.GONE
                callback.onFinished(true)
            }
        }, Math.max(0L, 500 - (System.currentTimeMillis() - joinRoomTime)))
    }


    private fun setLocalVideoEnabled(isVideo: Boolean) {
        // Updates the camera icon and then re-lays the own cell with the local render view so the
        // grid matches the new state.
        agoraModel.setRtcState(isVideo, true)
        muteVideoIV.setImageDrawable(drawableOf(if (isVideo) DrawableRes.ic_camera_on else DrawableRes.ic_camera_off))
        layoutMemberView(agoraModel.workerThread.renderLocalView(), YDLoginModel.getGid())
    }

    private fun showMemberHeads() {
        // The invite strip is only built while this user is still being invited: not yet
        // connected, called and not finished.
        if (connected || !called || finished) {
            return
        }
        // Rebuilt from scratch each time so members who left disappear; the inviter is skipped
        // because the inviter is shown in the large head above.
        memberLl.removeAllViews()
        for (gid in members) {
            if (gid.toLong() == inviter) {
                continue
            }
            var size = DisplayUtils.dpToPx(this, 32f)
            var margin = DisplayUtils.dpToPx(this, 4f)
            var v = HeadPortraitView(this)
            var lp = LinearLayout.LayoutParams(size, size)
            lp.setMargins(margin, margin, margin, margin)
            v.layoutParams = lp
            memberLl.addView(v)

            ImageLoader.getInstance().loadHead(v, gid.toLong())
        }
    }


    private fun layoutMemberView(surfaceView: SurfaceView?, gid: Long) {

        // Members not in the current list get no cell positioning; -1 from indexOf means the gid
        // is not a member.
        val position = members.indexOf(gid)
        if (position == -1) return
        val screenWidth = DisplayUtils.getScreenWidth(this)
        val itemWidth = if (members.size > 4) screenWidth / 3 else screenWidth / 2

        val point = this.getMemberPoint(position)
        val v = getOrCreateMemberLayout(gid)
        val childCount = v.getChildCount()
        // Drops the child at index 2 before possibly appending a surface, so repeated calls keep
        // at most one appended view after the first two children.
        if (childCount > 2) {
            v.removeViews(2, 1)
        }

        if (surfaceView != null) {
            var parent = surfaceView.parent
            // An Android view can have only one parent, so the surface is detached from wherever
            // it was shown before being added here.
            if (parent != null) {
                (parent as ViewGroup).removeView(surfaceView)
            }

            val ownGid = YDLoginModel.getGid()
            // The surface is shown only when its video is not muted and the member is this user or
            // has already joined; otherwise the avatar in the cell stays visible.
            if (!isVideoMuted(gid) && (ownGid == gid || isMemberJoined(gid))) {
                v.addView(surfaceView)
            }
        }

        updateNameVisibility(gid)


        // The cast depends on the cell having been added to the RelativeLayout surfaceRl, which
        // gives it RelativeLayout params; the margins then place the square cell at the computed
        // grid point.
        val lp = v.layoutParams as RelativeLayout.LayoutParams
        lp.width = itemWidth
        lp.height = itemWidth
        lp.topMargin = point.y
        lp.leftMargin = point.x
        v.layoutParams = lp

    }

    private fun isMemberJoined(gid: Long): Boolean {
        val voipInfo = agoraModel.getVoipInfo(sessionId)
        // A missing call record counts as not joined.
        return voipInfo != null && voipInfo.isJoin(gid)
    }

    private fun isVideoMuted(gid: Long): Boolean {
        return agoraModel.isMutedVideo(gid, defaultVideo)

    }

    private fun tryStartJoinRoom(): Boolean {
        // A non-zero joinRoomTime means a join is already in progress, so a second tap or event
        // does not start another one.
        if (joinRoomTime > 0) {
            return false
        }
        joinRoomTime = System.currentTimeMillis()
        middleFloatTV.visibility = View.VISIBLE
        middleFloatTV.text = getString(StringRes.joining_room)
        return true
    }

    private fun isWaitingForInviter(): Boolean {
        // An inviter of -1 counts as no inviter, so the invite panel only appears when a known
        // inviter placed the call.
        return called && !connected && inviter != -1L
    }

    private fun updateWaitingView() {
        // Visibility is set before the connected check so the invite panel is hidden again once
        // the call connects.
        waitingMainRl.visibility = if (this.isWaitingForInviter()) View.VISIBLE else View.GONE
        if (connected) {
            return
        }

        if (!called) {
            // Caller side before anyone answers: the time field shows the waiting text instead of
            // a running call time.
            timeTV.text = getString(StringRes.waiting_time_text)
        } else if (isWaitingForInviter()) {
            headNameTV.text = UIModel.getOrgDisplayName(inviter)
            ImageLoader.getInstance().loadHead(headView, inviter)
            ImageLoader.getInstance().loadHead(waitingBackgroundIV, inviter)
            headTipTV.text = getString(if (isVideo) StringRes.video_invite_tip else StringRes.voice_invite_tip)
            showMemberHeads()
        }
    }

    private fun bindMemberView(convertView: View, position: Int) {
        val avatarView = convertView.findViewById<LargeHeadPortraitView>(IdRes.conference_member_avatar)
        // Grid cells show avatars as squares, not rounded.
        avatarView.rounded = false
        val element = members[position]
        val gid = element.toLong()
        ImageLoader.getInstance().loadHead(avatarView, gid)
        // The worker thread indexes render views by Int, so the gid is narrowed here; a null view
        // still lets layoutMemberView position the cell and update its label.
        val view = agoraModel.workerThread.getRenderView(gid.toInt())
        layoutMemberView(view, gid)
    }

    private fun updateControlButtons() {
        muteAudioIV.setImageDrawable(drawableOf(if (audioMuted) DrawableRes.ic_audio_muted else DrawableRes.ic_audio_unmuted))
        muteVideoIV.setImageDrawable(drawableOf(if (isVideo) DrawableRes.ic_camera_on else DrawableRes.ic_camera_off))
        // The hangup label uses the calling text only on the caller side before the call connects.
        hangupTV.text = getString(if (connected || called) StringRes.hangup_text else StringRes.hangup_text_calling)

    }


    private fun refreshMemberViews() {
        removeStaleMemberViews()
        // All cells are removed and re-added in members order, so the grid order and positions
        // always follow the current member list.
        surfaceRl.removeAllViews()
        val count = members.size

        for (position in 0..count - 1) {
            val gid = members[position].toLong()
            val v = getOrCreateMemberLayout(gid)
            var parent = v.parent
            // Detaches a cell from any other parent before adding it, since a view cannot be added
            // while it still has one.
            if (parent != null) {
                (parent as ViewGroup).removeView(v)
            }
            surfaceRl.addView(v)
            bindMemberView(v, position)
            // Loads each member's large avatar into the head cache and asks for a download when
            // the stored file is not yet available.
            createUserBitmap(gid)
        }
    }

    private fun removeStaleMemberViews() {
        val staleGids = ArrayList<Long>(0)
        // Stale keys are collected first and removed afterwards, so removing entries does not
        // shift the indices being walked.
        for (i in 0..views.size() - 1) {
            val gid = views.keyAt(i)
            if (members.indexOf(gid) == -1) {
                staleGids.add(gid)
            }
        }
        for (gid in staleGids) {
            views.remove(gid)
        }
        // Makes sure every current member has a cell before the grid is rebuilt.
        for (element in members) {
            getOrCreateMemberLayout(element.toLong())
        }
    }

    private fun updateNameVisibility(gid: Long) {
        val position = members.indexOf(gid)
        if (position == -1) return
        val v = getOrCreateMemberLayout(gid)
        val nameLL = v.findViewById(IdRes.conference_member_waiting) as LinearLayout
        // The waiting label shows for other members who have not joined yet; it is never shown in
        // the own cell.
        nameLL.visibility = if (YDLoginModel.getGid() != gid && !isMemberJoined(gid)) View.VISIBLE else View.GONE
    }


    fun createUserBitmap(gid: Long): Bitmap? {

        var avatarModel = YDApiClient.getModelManager().avatarModel
        var fid = avatarModel.requestFileId("" + gid)
        var originId: String? = null
        // Falls back to theNewFileId when fileId is empty; with no usable id there is no picture
        // and null is returned.
        if (fid != null && fid.fileId != null) {
            originId = fid.fileId
            if ("".equals(originId)) {
                originId = fid.theNewFileId
            }
        }
        if (StringUtils.isEmptyOrNull(originId)) {
            return null
        }
        var attachment: Attachment
        var bitmap: Bitmap? = null

        attachment = YDApiClient.getModelManager().attachmentModel.requestFile(originId!!)

        val filePath = attachment.filePath
        // A decode that runs out of memory is swallowed, leaving bitmap null, and the caller
        // treats that as no picture.
        try {
            bitmap = ImagePresenter.getLargeHeadBitmap(filePath)
            if (bitmap != null) {
                // Cached under the gid with an "_original" suffix, apart from the plain gid key
                // used for normal heads.
                ImageLoader.getInstance().addHead("" + gid + "_original", bitmap)
            }
        } catch (ee: OutOfMemoryError) {
        }
        // A sizeType below 1 triggers an avatar download; its completion arrives through
        // onNewUserAvatarDownloaded, which calls this method again.
        if (attachment.sizeType < 1) {
            downloadHeadIfNeeded(gid)
        }
        return bitmap
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gid: String) {
        var bitmap = createUserBitmap(gid.toLong())
        if (bitmap != null) {
            // Drops the head cached under the plain gid and sets the new bitmap straight into that
            // member's cell.
            ImageLoader.getInstance().removeHead("" + gid)
            val v = getOrCreateMemberLayout(gid.toLong())
            val avatarView = v.findViewById<LargeHeadPortraitView>(IdRes.conference_member_avatar)
            avatarView.rounded = false
            avatarView.setImageBitmap(bitmap)
        }
    }

    @NotificationHandler(name = "kNotification_YDMAIN_OVER")
    private fun onStopVoipOrVideo() {
        Logger.info("ActivityLifecycleListener onStopViopOrVideo")
        // An invitee who has not joined refuses the call; otherwise the reason is Leave for a
        // conversational call and Cancel for one not yet answered.
        if (called) {
            leave(AgoraModel.Reason.Refuse, StringRes.leave_refuse)
        } else {
            leave(if (agoraModel.mediaChatInfo.isConversational) AgoraModel.Reason.Leave else AgoraModel.Reason.Cancel, StringRes.leave_hangup)
        }
    }


    @NotificationHandler(name = "kVoipUserJoin")
    private fun onUserJoin(sessionId: String, gid: Long) {
        if (sessionId != this.sessionId) {
            return
        }
        // A join event for this account's own uid while this screen is not joining means another
        // device took the call, so this screen closes.
        if (gid.toInt() == agoraModel.mediaChatInfo.uid) {
            if (!joining) {
                finishForMessage(getString(StringRes.joined_elsewhere))
                return
            }
        }
        joinChannel()
    }

    @NotificationHandler(name = "kVoipUserReuse")
    private fun onUserRefuse(sessionId: String, gid: Long, deviceId: String) {
        if (sessionId != this.sessionId) {
            return
        }
        // When this account refuses on another device the screen closes; a refusal on this device
        // is ignored here. A refusal by another member is handled like a changed call record.
        if (gid == YDLoginModel.getGid()) {
            if (DeviceUtils.isOtherDevice(this, deviceId)) {
                finishForMessage(getString(StringRes.refused_on_other_device))
            }
        } else {
            onVoipInfoChanged(sessionId)

        }
    }


    @NotificationHandler(name = "kVoipInfoChanged")
    private fun onVoipInfoChanged(sessionId: String) {
        if (sessionId != this.sessionId) {
            return
        }
        val voipInfo = agoraModel.getVoipInfo(sessionId)
        // Leaves when the call record says it can be left or no longer lists this user; otherwise
        // the grid is rebuilt from the record's members, with a null list treated as empty.
        if (voipInfo.canLeave() || !voipInfo.contain(YDLoginModel.getGid())) {
            leave(AgoraModel.Reason.Leave, StringRes.leave_hangup)
        } else {
            updateMembers((voipInfo.members ?: ArrayList<Long>(0)).toMutableList())
            updateUI()
        }
    }

    override fun onRecover() {

    }

    override fun updateForUserOffline(uid: Int) {

    }

    override fun joinRoomAndInit(externalJoin: Boolean) {
        if (finished) {
            return
        }
        if (!tryStartJoinRoom()) {
            return
        }
        // After the server replies, the delayed task keeps the joining hint up for at least 500 ms
        // and then starts media and the channel on success.
        agoraModel.joinRoom(sessionId) {
            b ->
            run {
                runAfterJoinDelay {
                    _ ->
                    run {
                        if (b!!) {
                            initLocalMedia()
                            joinChannel()
                        } else {
                            val str = getString(if (isVideo) StringRes.join_video_failed else StringRes.join_voice_failed)
                            // A join started from outside this screen ends it with the message; a
                            // join started here only shows an alert and keeps the screen open.
                            if (externalJoin) {
                                finishForMessage(str)
                            } else {
                                showAlertDialog(str)
                            }
                        }
                    }
                }
            }

        }
    }


    override fun createRoomAndInitMode() {
        if (finished) {
            return
        }
        agoraModel.createMultiRoom(sessionId, members, isVideo){
            // A null or non-zero code is a failure; code 1104 gets its own message, every other
            // code is shown with its number.
            if (it == null || it != 0) {
                if (it != null && it == 1104) {
                    finishForMessage("${getString(StringRes.create_room_error_1104)}")
                } else {
                    finishForMessage("${getString(if (isVideo) StringRes.video_call_failed else StringRes.voice_call_failed)}，${getString(StringRes.error_code_format, it.toString())}")
                }
                return@createMultiRoom
            }
            initLocalMedia()
            // Sets the reference time waitCalling uses for its timeout, then starts the polling
            // loop.
            callStartTime = System.currentTimeMillis()
            hangupTV.text = getString(StringRes.hangup_text_calling)
            waitCalling()
        }
    }

    // Polls every 5 s until connected; gives up after 60 s
    fun waitCalling() {
        // Each tick checks connected and isFinishing first, so the loop stops by itself once the
        // call connects or the screen closes.
        if (isFinishing || connected) {
            return
        }
        val time = System.currentTimeMillis()
        // Ticks come about every 5 s after callStartTime, so the timeout fires on the first tick
        // after 60 s have passed.
        if (time - callStartTime > 60 * 1000) {
            finishForMessage("${getString(StringRes.call_timeout)}")
            return
        }
        if (time - callStartTime < 20 * 1000) {
            callStartTime
        }

        TaskManager.getMainExecutor().postDelayed(object : Task() {

            override fun run() {
                waitCalling()
            }
        }, 5000)
    }

    override fun updateUI() {
        updateWaitingView()
        updateControlButtons()
        // The waiting panel and buttons are still refreshed after finishing, but the grid is no
        // longer rebuilt.
        if (finished) {
            return
        }
        refreshMemberViews()
    }

    override fun updateForMutedVideo(uid: Long, muted: Boolean) {
        val position = members.indexOf(uid)
        if (position == -1) {
            return
        }
        val v = getOrCreateMemberLayout(uid)
        // Re-binding the cell re-evaluates isVideoMuted, so the surface is added or left out
        // according to the new mute state.
        bindMemberView(v, position)
    }

    override fun updateForUserJoined(uid: Int) {
        updateNameVisibility(uid.toLong())
    }


    override fun onClick(v: View) {
        if (finished) {
            return
        }
        when (v.id) {
            IdRes.conference_suspend -> {
                // The result of showFloatWindow is stored in finished, so every later click is
                // ignored while it is true.
                finished = MessageNotifier.getInstance().showFloatWindow(this, AT_SYSTEM_SETTING)
                return
            }
            IdRes.conference_add_member -> {

                var memberIds = ArrayList<Long>()
                memberIds.addAll(members)
                // Passes a copy of the current members to the selector; its choice comes back in
                // onActivityResult as the "select" extra.
                AppNavigator.openSingleMemberSelector(this, sessionId, getString(StringRes.add_member_title), getString(StringRes.add_member_action), memberIds, 7, AT_ADD_MEMBER)
                return
            }
            IdRes.conference_hangup -> {
                leave(if (agoraModel.mediaChatInfo.isConversational) AgoraModel.Reason.Leave else AgoraModel.Reason.Cancel, StringRes.leave_hangup)
                return
            }
            IdRes.conference_waiting_hangup -> {
                leave(AgoraModel.Reason.Refuse, StringRes.leave_refuse)
                return
            }
            IdRes.conference_waiting_accept -> {
                joinRoomAndInit()
                return
            }
            IdRes.conference_hand_free -> {
                // Unlike the other cases there is no return here, but the when block is the last
                // statement, so control ends the same way.
                switchCamera()
            }
            IdRes.conference_mute_audio -> {
                mutedAudio()
                // Icons are refreshed right after each toggle so they match the new audio or
                // camera state.
                updateControlButtons()
            }
            IdRes.conference_mute_video -> {
                openCamera()
                updateControlButtons()
            }
        }
    }


}
