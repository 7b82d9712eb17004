/*
 * Shows one user's profile screen. Opening it starts a user-detail request, and onUserDetail later
 * fills the rows. The screen keeps an ordered list of row groups, and the row-index fields must
 * stay in step with it. Group 0, when present, holds the frequent-contact and online-notice
 * switches, and the last group holds contact fields, custom fields and departments. The message
 * and call buttons both request a single session. onCreateSingleSessionSuccess then either opens
 * the chat or joins a voice or video meeting, depending on isCreatingChat. Notification handlers
 * keep the switches, avatar, watermark and call-button visibility in line with model changes.
 */
package im.xinda.youdu.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONArray
import im.xinda.youdu.sdk.datastructure.tables.RcaInfo
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.CommonConfig
import im.xinda.youdu.sdk.item.CustomAttrsInfo
import im.xinda.youdu.sdk.item.UIUserDepartmentInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.entity.JoinVoIPResponseWrap
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.SpannableStringParser
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.fragment.HeadPreviewFragment
import im.xinda.youdu.ui.widget.SwitchView
import im.xinda.youdu.ui.widget.YDRecyclerView
import io.livekit.android.room.Room
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.R.anim as AnimIds
import im.xinda.youdu.R.string as SdkStringRes
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.ui.list.ListBuilder
import app.ui.list.ChildAdapterHolder
import app.model.ChatItem
import im.xinda.youdu.ui.adapter.items.ListButtonItem
import im.xinda.youdu.ui.adapter.items.ListTextItem
import im.xinda.youdu.ui.adapter.items.UserDepartmentItem
import app.userlist.UserItemHolder
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import java.util.ArrayList

/**
 * Handles taps on the message and call buttons through onClick; list rows use their own
 * group-click listener set in loadDataAndBindListeners.
 */
class UserActivity : BaseActivity(), View.OnClickListener {
    var fragment: HeadPreviewFragment? = null

    /**
     * True when the profile shown is the logged-in account, which hides calling, drops the switch
     * group and turns the message button into file transfer.
     */
    private var isSelf = false

    /**
     * True while a call (not a chat) is being set up. It chooses which progress bar
     * resetLoadingState hides and whether a created session is opened as a chat or joined as a
     * meeting.
     */
    private var isCreatingChat = false

    /**
     * Set from the permission request code (7 means video), then used to pick media type 1 or 0
     * when the meeting is created.
     */
    var isVideo = false

    /**
     * Custom attribute definitions from settings. Entry i belongs to the profile row at
     * customFieldsStart + i.
     */
    private var customAttrs: List<CustomAttrsInfo>? = null
    private lateinit var frameLayout: FrameLayout
    private lateinit var bottomLl: LinearLayout
    private lateinit var messageRl: RelativeLayout
    private var callLayout: RelativeLayout? = null
    private lateinit var videoProgressBar: ProgressBar
    private lateinit var chatProgressBar: ProgressBar

    private var onlineItem: ListButtonItem? = null

    private lateinit var messageTV: TextView

    /**
     * Row index of the first custom field in the profile group; every row before it is a built-in
     * contact row.
     */
    private var customFieldsStart = 0

    /**
     * Email, phone, mobile and short-code rows each hold their row index in the profile group, or
     * -1 when settings hide that field. Click handling and onUserDetail compare against these.
     */
    private var emailIndex = 0

    private var phoneIndex = 0

    private var mobileIndex = 0

    private var shortCodeIndex = 0

    /**
     * Row groups given to the adapter. The profile group is always last, and the switch group is
     * at index 0 only while it has not been removed.
     */
    lateinit var groups: MutableList<ListBuilder>
    // 头像信息。
    lateinit var headViewHolder: UserItemHolder

    // 整体视图。
    lateinit var recyclerView: YDRecyclerView

    /**
     * Id of the user being shown, read from the intent; 0 when the extra is missing.
     */
    var gid: Long = 0

    var deptId: Long = 0

    /**
     * When true, tapping a department returns its entId and deptId to the caller instead of
     * opening a department screen.
     */
    var fromPreview = false

    // 列表适配器。
    var adapter: ListGroupAdapter? = null

    /**
     * Alias for this activity, handed to helpers and dialogs that need an Activity.
     */
    var context: UserActivity = this

    /**
     * Attaches the avatar header to whichever group is at index 0. It is called again after the
     * switch group is removed so the header moves to the profile group.
     */
    private fun addHeadItem() {
        groups[0].setGroupHelper(object : ChildAdapterHolder {
            override fun createView(): View? {
                val headItem = ChatItem(gid, showDetail = false)
                headItem.setShowArrow(false)
                headViewHolder.bind(headItem)
                return headViewHolder.getItemView()
            }
        }).setTipsPosition(0)
    }

    /**
     * Returns an empty key when no attributes are loaded; a position past the list end throws from
     * get.
     */
    private fun getCustomAttrKey(position: Int): String {
        return customAttrs?.get(position)?.key ?: ""
    }

    /**
     * Opens the audio/video chooser only after the availability check reports success.
     */
    private fun checkVideoAvailable() {
        val activity: UserActivity = this
        ChatViewUtils.checkAudioVideoAvailable(this) { success ->
            showContactDialog(
                activity,
                success
            )
        }
    }

    /**
     * Offers two entries: audio call at index 0 and video call at index 1. onContactChosen relies
     * on that order.
     */
    private fun showContactDialog(activity: UserActivity, success: Boolean) {
        if (!success) {
            return
        }
        val contactTexts: ArrayList<String> = ArrayList<String>()
        contactTexts.add(activity.getString(StringRes.audio_call))
        contactTexts.add(activity.getString(StringRes.video_call))
        val dialog = ListDialog(activity.context, contactTexts)
        dialog.setItemClickListener { value: String? ->
            onContactChosen(
                dialog,
                activity,
                contactTexts,
                value
            )
        }
        dialog.show()
    }

    /**
     * Maps the chosen entry to a permission request. Once permission is granted, it creates a
     * single session whose result reaches onCreateSingleSessionSuccess.
     */
    private fun onContactChosen(
        dialog: ListDialog,
        userActivity: UserActivity,
        contactTexts: ArrayList<String>,
        value: String?
    ) {
        // A tap outside the entries leaves the dialog open and does nothing.
        if (value == "/out_side") {
            return
        }
        dialog.dismiss()
        // Marked before the permission request, so the session result is treated as a call even if
        // permission is then denied.
        userActivity.isCreatingChat = true
        // After a grant, the callback refuses to start if a VoIP session already exists. Otherwise
        // it shows the loading state and creates the session. Request code 5 selects audio and 7
        // selects video.
        val cb: PermissionHelper.PermissionCallback =
            object : PermissionHelper.PermissionCallback() {
                override fun getActivity(): BaseActivity = userActivity.context

                override fun onPermissionResult(requestCode: Int, result: Boolean) {
                    if (!result) return
                    // 5 为语音通话，7 为视频通话。
                    when (requestCode) {
                        5 -> userActivity.isVideo = false
                        7 -> userActivity.isVideo = true
                    }
                    if (VoipSessionManager.getSession() != null) {
                        ToastHelper.showToast(userActivity.getString(StringRes.already_in_call))
                    } else {
                        userActivity.setLoading(true)
                        YDApiClient.getModelManager().getSessionModel().createSingleSession(userActivity.gid)
                    }
                }
            }
        // Compares against the dialog's own strings, so the text of each entry decides the request
        // code.
        if (contactTexts[1] == value) {
            PermissionHelper.requestPermissions(
                cb,
                PermissionHelper.VIDEO_PERMISSIONS,
                7
            )
        } else if (contactTexts[0] == value) {
            PermissionHelper.requestPermissions(
                cb,
                PermissionHelper.AUDIO_PERMISSIONS,
                5
            )
        }
    }

    /**
     * Undoes setLoading for the same flag and makes both buttons tappable again; callLayout must
     * already be bound.
     */
    private fun resetLoadingState(video: Boolean) {
        if (video) {
            videoProgressBar.visibility = View.INVISIBLE
        } else {
            chatProgressBar.visibility = View.INVISIBLE
        }
        messageRl.isClickable = true
        callLayout!!.isClickable = true
    }

    /**
     * Visibility rule for the email, mobile and phone rows: a missing config means the row is
     * shown, otherwise its isHide flag decides.
     */
    private val isEmailHidden: Boolean
        get() {
            val modifyConfig: CommonConfig? =
                YDApiClient.getModelManager().getSettingModel().getEmailModifyConfig()
            return if (null != modifyConfig) {
                modifyConfig.isHide
            } else false
        }

    private val isMobileHidden: Boolean
        get() {
            val modifyConfig: CommonConfig? =
                YDApiClient.getModelManager().getSettingModel().getMobileModifyConfig()
            return if (null != modifyConfig) {
                modifyConfig.isHide
            } else false
        }

    private val isPhoneHidden: Boolean
        get() {
            val modifyConfig: CommonConfig? =
                YDApiClient.getModelManager().getSettingModel().getPhoneModifyConfig()
            return if (null != modifyConfig) {
                modifyConfig.isHide
            } else false
        }

    private val isPositionHidden: Boolean
        get() {
            return YDApiClient.getModelManager().getSettingModel().isHidePosition()
        }

    /**
     * Unlike email, mobile and phone, the short code stays hidden when no config exists, and it is
     * shown only when a config says isHide is false.
     */
    private val isShortCodeHidden: Boolean
        get() {
            var hidden = true
            if (YDApiClient.getModelManager().getSettingModel().getShortCodeModifyConfig() != null) {
                val modifyConfig: CommonConfig? = YDApiClient.getModelManager().getSettingModel().getShortCodeModifyConfig()
                hidden = modifyConfig?.isHide ?: false
            }
            return hidden
        }

    private fun onAvatarClick(activity: UserActivity, v: View) {
        activity.showFragment(v)
    }

    /**
     * The file-transfer session for one's own account comes back here. A null session counts as a
     * failure, and -1 is reported as the error code.
     */
    private fun onAppSessionRecovered(session: SessionInfo?) {
        onCreateSingleSessionSuccess(null != session, session, -1)
    }

    /**
     * The received info is not read; only the list is redrawn.
     */
    private fun onRcaInfoReceived(rcaInfo: RcaInfo?) {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The state flag is not read; any change in the watched user's state just redraws the list.
     */
    private fun onUserListStateChanged(onlineList: Boolean) {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Shows the progress bar on the video (call) or chat button and disables both buttons, so a
     * second request cannot start while one is pending.
     */
    fun setLoading(video: Boolean) {
        if (video) {
            videoProgressBar.visibility = View.VISIBLE
        } else {
            chatProgressBar.visibility = View.VISIBLE
        }
        messageRl.isClickable = false
        callLayout!!.isClickable = false
    }

    /**
     * Creates a VoIP session for the given chat session and joins it. When the meeting room
     * appears, the activity switches to the call screen.
     */
    private fun joinVoIPMeeting(voipId: String) {
        if (VoipSessionManager.getSession() != null) {
            ToastHelper.showResourceToast(SdkStringRes.already_in_call)
            return
        }
        CoroutineUtils.launch {
            // Started before the session request, so a room published while joinVoIP is still
            // running is not missed.
            val job = launch { // 再开一个协程 监听是否创建完成
                MeetingModel.getRoomStateFlow().collectLatest { room: Room? ->
                    if (room != null) {
                        startActivity(Intent(this@UserActivity, VoIPLiveKitActivity::class.java))
                        finish()
                        // Stops the room watcher after the first non-null room, so the call screen
                        // is launched once.
                        cancel()
                    }
                }
            }
            try {
                // Type 1 is video and 0 is audio; the shown user is the only listed participant. A
                // null result leaves the watcher running without joining.
                val data: JoinVoIPResponseWrap? =
                    VoipSessionManager.createSession(voipId, if (isVideo) 1 else 0, listOf(gid)) as JoinVoIPResponseWrap?
                if (data != null)
                    MeetingModel.joinVoIP(data.response, data.voipId, true, isVideo, false)

            } catch (e: Exception) {
                Logger.error(e)
                // On failure no room will come, so the watcher is cancelled instead of waiting
                // forever.
                job.cancel()
            }
        }
    }

    /**
     * 填充自定义更多选项。
     *
     * @param customFields 用户详情返回的自定义字段。
     */
    private fun fillCustomFields(customFields: JSONArray?) {
        if (null == customFields) {
            return
        }
        var key: String
        // Custom fields sit in the last group, between customFieldsStart and the first department
        // row.
        val groupIndex = groups.size - 1
        val group = groups[groupIndex]
        // Example: with customFieldsStart 3, row 4 takes its key from attribute 1, and the loop
        // stops at the first UserDepartmentItem.
        for (i in customFieldsStart until group.count) {
            if (group.getItem(i) is UserDepartmentItem) {
                break
            }
            // 获取该自定义字段对应的key。
            key = getCustomAttrKey(i - customFieldsStart)
            var matched = false
            for (j in 0 until customFields.size) {
                // Both the row title and the content come from the matching server entry, so a
                // renamed field shows its server name.
                if (key == customFields.getJSONObject(j).getString("key")) {
                    val item: ListTextItem? = group.getItem(i) as ListTextItem
                    item!!.setTitle(customFields.getJSONObject(j).getString("name"))
                    (group.getItem(i) as ListTextItem).setContent(
                        customFields.getJSONObject(
                            j
                        ).getString("value")
                    )
                    matched = true
                    break
                }
            }
            // 未返回该字段时清空内容。
            if (!matched) {
                (group.getItem(i) as ListTextItem).setContent("")
            }
        }
    }

    /**
     * 刷新部门列表信息。
     */
    private fun refreshDepartments() {
        // Departments are always appended at the end of the last group, after the contact and
        // custom rows.
        val group: ListBuilder = groups[groups.size - 1]
        // 先删除旧的部门项，再重新添加。
        val userDepartmentInfoList: List<UIUserDepartmentInfo> =
            YDApiClient.getModelManager().getOrgModel().fetchFullDepartmentNameAndJob(gid)
        // Removal runs from the end so that removing a row does not shift rows that are still
        // to be visited. An empty result removes them all.
        for (i in group.count - 1 downTo 0) {
            // The extra bounds check keeps the index valid after earlier removals have shrunk the
            // group.
            if (i < group.count && group.getItem(i) is UserDepartmentItem) {
                group.removeItem(i)
            }
        }
        // Read once for the whole loop. When positions are hidden, every department row gets an
        // empty job.
        val hideJob = isPositionHidden
        for (i in 0 until userDepartmentInfoList.size) {
            val departmentInfo = userDepartmentInfoList[i]
            // Only the first department row (i == 0) gets true for the flag after isValid.
            group.addItem(
                UserDepartmentItem.create(
                    departmentInfo.entId,
                    departmentInfo.deptId,
                    departmentInfo.departmentFullName,
                    if (hideJob) "" else departmentInfo.job,
                    departmentInfo.isValid,
                    i == 0,
                    disable = false
                )
            )
        }
    }

    /**
     * Handles the result of createSingleSession from both the message button and the call flow,
     * and the recovered file-transfer session.
     */
    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    @SuppressLint("ResourceType")
    private fun onCreateSingleSessionSuccess(success: Boolean, sessionInfo: SessionInfo?, code: Int) {
        // isCreatingChat still matches the request that was made, so the same progress bar that
        // setLoading showed is hidden.
        resetLoadingState(isCreatingChat)
        if (success && null != sessionInfo) {
            // Opened from a department preview that is still alive: only RESULT_OK is set, and
            // this screen stays open.
            if (!fromPreview && DeptPreviewActivity.isExist()) {
                setResult(RESULT_OK)
                return
            }
            // Chat path: closes open chat, chat-detail, department, department-preview and user
            // screens by tag, then opens the session and finishes with the window animation.
            if (!isCreatingChat) {
                val chatTag: String = UIModel.getTagByActivityClass(ChatActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", chatTag)
                val detailTag: String = UIModel.getTagByActivityClass(ChatDetailActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", detailTag)
                val deptTag: String = UIModel.getTagByActivityClass(DeptActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", deptTag)
                val deptPreTag: String = UIModel.getTagByActivityClass(DeptPreviewActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", deptPreTag)
                val userTag: String = UIModel.getTagByActivityClass(UserActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", userTag)
                AppNavigator.gotoSession(context, sessionInfo.getSessionId())
                setResult(RESULT_OK)
                getWindow().setWindowAnimations(AnimIds.window_animation)
                finish()
            } else {
                // Call path: the session id becomes the VoIP id of the meeting.
                joinVoIPMeeting(sessionInfo.getSessionId())
            }
        } else {
            // The hint joins the generic failure text with the error code; the recovered-session
            // path reports -1.
            showHint(
                getString(StringRes.create_session_failed) + "," + getString(
                    StringRes.error_code_format,
                    code.toString()
                ), false
            )
        }
    }


    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gid: String) {
        // The notification carries the id as a string, so this gid is turned into a string before
        // comparing.
        if (gid == "" + this.gid) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the avatar preview, animating it from the tapped view's bounds to the full frame
     * layout.
     */
    private fun showFragment(v: View) {
        if (fragment == null) {
            // A fragment kept by the fragment manager after recreation is found by tag and reused
            // instead of being added twice.
            fragment = supportFragmentManager.findFragmentByTag("UserActivity-HeadPreviewFragment") as HeadPreviewFragment?
            // 若没有，则进行构建。
            if (fragment == null) {
                fragment = HeadPreviewFragment()
                context.supportFragmentManager.beginTransaction()
                    .add(IdRes.frame_layout, fragment!!, "UserActivity-HeadPreviewFragment")
                    .commitAllowingStateLoss()
            }
        }
        fragment?.apply {
            isAnimating
            useGid(this@UserActivity.gid)
            // Screen coordinates have the status bar height subtracted, so the start rectangle
            // matches the frame layout, which starts below it.
            val startRect = IntArray(2)
            v.getLocationOnScreen(startRect)
            val l = startRect[0]
            val t = startRect[1] - DisplayUtils.getStatusBarHeight(this@UserActivity.context)
            val r = l + v.width
            val b = t + v.height
            val startR = Rect(l, t, r, b)
            val width = frameLayout.width
            val height = frameLayout.height
            val endR = Rect(0, 0, width, height)
            showFrom(startR, endR)
        }
    }

    /**
     * Draws the account display name as a watermark when the setting is on; null clears it.
     */
    @NotificationHandler(name = "NOTIFICATION_WATER_MARK_PREFERENCE")
    private fun updateWaterMark() {
        recyclerView.setWaterMarkTextAndColor(
            if (YDApiClient.getModelManager().getSettingModel().isOpenWaterMark) ChatViewUtils.getAccountDisplayName() else null,
            -1
        )
    }

    /**
     * Result of adding this user as a frequent contact; results for other users are ignored.
     */
    @NotificationHandler(name = "ADD_FREQ_USER_RESULT")
    fun addFreqUserCallback(gid: Long, result: Boolean) {
        if (this.gid != gid) {
            return
        }
        // Fewer than two groups means the switch group was removed, so there is no switch to
        // update.
        if (groups.size < 2) {
            return
        }
        if (!result) {
            showHint(getString(StringRes.operation_failed_format, getString(StringRes.add_freq_user)), false)
        }
        // After 100 ms, a success just redraws the list. A failure calls stateCallback, which sets
        // the switch back to the model's value.
        TaskManager.getMainExecutor().postDelayed(object : Task() {
            override fun run() {
                if (result) {
                    adapter?.notifyDataSetChanged()
                } else {
                    stateCallback()
                }
            }
        }, 100)
    }

    /**
     * Binds views. updateWaterMark runs right after recyclerView is assigned because it draws on
     * that view.
     */
    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler_view)
        updateWaterMark()
        frameLayout = findViewById(IdRes.frame_layout)
        callLayout = findViewById<RelativeLayout>(IdRes.call_layout)
        messageRl = findViewById<RelativeLayout>(IdRes.message_rl)
        videoProgressBar = findViewById<ProgressBar>(IdRes.video_progress_bar)
        chatProgressBar = findViewById<ProgressBar>(IdRes.chat_progress_bar)
        bottomLl = findViewById<LinearLayout>(IdRes.bottom_ll)
        messageTV = findViewById(IdRes.message_tv)
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_user
    }

    /**
     * Reads gid, deptId and fromPreview from the extras, defaulting to 0, 0 and false.
     */
    override fun handleIntent(intent: Intent): Boolean {
        gid = intent.getLongExtra("gid", 0)
        deptId = intent.getLongExtra("deptId", 0)
        fromPreview = intent.getBooleanExtra("fromPreview", false)
        return false
    }

    /**
     * Requests the user detail, which onUserDetail applies, and checks the avatar download. It
     * also records this gid in the shared lastGid.
     */
    override fun initSecondaryIfOvermuch() {
        YDApiClient.getModelManager().getOrgModel().getUserDetail(gid)
        YDApiClient.getModelManager().getAvatarModel().checkHeadAndDownload("" + gid, false, true)
        lastGid = gid
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.user_detail)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    /**
     * Builds every row group, the header and the click handling. Row indexes set here are used
     * later by onUserDetail and fillCustomFields.
     */
    override fun loadDataAndBindListeners() {
        isSelf = gid == YDLoginModel.getGid()
        val textColor: Int = colorOf(ColorRes.item_title)
        headViewHolder = UserItemHolder.create(0, context)
        headViewHolder.setClickListener { v ->
            onAvatarClick(this, v!!)
        }
        val profileGroup =
            ListBuilder()
        // Each contact row takes the current row count as its index before being added. Example:
        // with phone hidden, mobile is 0, phone -1, short code 1, email 2, and custom fields start
        // at 3.
        mobileIndex = if (isMobileHidden) {
            -1
        } else {
            profileGroup.count
        }

        // 添加手机号。
        if (mobileIndex != -1) {
            profileGroup.addItem(
                ListTextItem.Builder(getString(StringRes.mobile)).setShowArrow(false).setTitleColor(textColor)
                    .setIcon(DrawableRes.ic_mobile).setActionIcon(DrawableRes.ic_mobile_action)
                    .setHint(getString(StringRes.empty_hint)).setShowDivider(false)
                    .build()
            )
        }

        phoneIndex = if (isPhoneHidden) {
            -1
        } else {
            profileGroup.count
        }

        // 添加电话。
        if (phoneIndex != -1) {
            profileGroup.addItem(
                ListTextItem.Builder(getString(StringRes.phone)).setShowArrow(false).setTitleColor(textColor)
                    .setIcon(DrawableRes.ic_phone).setActionIcon(DrawableRes.ic_phone_action)
                    .setHint(getString(StringRes.empty_hint)).setShowDivider(false)
                    .build()
            )
        }

        // 添加短号。
        shortCodeIndex = if (isShortCodeHidden) {
            -1
        } else {
            profileGroup.count
        }
        if (shortCodeIndex != -1) {
            profileGroup.addItem(
                ListTextItem.Builder(getString(StringRes.short_code)).setShowArrow(false).setTitleColor(textColor)
                    .setIcon(DrawableRes.ic_short_code).setActionIcon(DrawableRes.ic_short_code_action)
                    .setHint(getString(StringRes.empty_hint)).setShowDivider(false)
                    .build()
            )
        }

        emailIndex = if (isEmailHidden) {
            -1
        } else {
            profileGroup.count
        }
        // 添加邮箱。
        if (emailIndex != -1) {
            profileGroup.addItem(
                ListTextItem.Builder(getString(StringRes.email)).setShowArrow(false).setTitleColor(textColor)
                    .setHint(getString(StringRes.empty_hint)).setIcon(DrawableRes.ic_email).setActionIcon(DrawableRes.ic_email_action)
                    .setShowDivider(false).build()
            )
        }

        // 自定义字段的起始位置。
        customFieldsStart = profileGroup.count
        // 添加自定义字段。
        customAttrs =
            YDApiClient.getModelManager().getSettingModel().getCustomAttrs()
        // One row is added per attribute, in list order, titled by the attribute name;
        // fillCustomFields later sets titles and content from the user detail.
        if (null != customAttrs) {
            for (i in customAttrs!!.indices) {
                val key: String = customAttrs!![i].name ?: ""
                profileGroup.addItem(
                    ListTextItem.Builder(key).setShowArrow(false).setTitleColor(Color.BLACK).setIcon(-1)
                        .setHint(getString(StringRes.empty_hint)).setShowDivider(false)
                        .build()
                )
            }
        }
        // The switch group holds two rows: frequent contact at child 0 and online notice at child
        // 1. The handlers below index them that way.
        val onlineUser: Boolean = YDApiClient.getModelManager().getMonitorModel().isOnlineNoticeUser(gid)
        onlineItem = ListButtonItem.Builder(getString(StringRes.online_notice))
            .setChecked(onlineUser).setShowDivider(false)
            .build()
        groups = mutableListOf(
            ListBuilder()
                .addItem(
                    ListButtonItem.Builder(getString(StringRes.freq_contact))
                        .setChecked(UIModel.isFreqUser(gid)).setShowDivider(false).build()
                )
                .addItem(onlineItem!!),
            profileGroup
        )
        // Self and other-enterprise users get no call button and no switch group, so the profile
        // group moves to index 0.
        if (isSelf || UserInfo.isOtherEnt(gid)) {
            callLayout!!.visibility = View.GONE
            groups.removeAt(0)
        }
        if (!YDApiClient.getModelManager().getSettingModel().showAudioVideo()) {
            callLayout!!.visibility = View.GONE
        }
        // The user must already be known locally; a null here throws.
        val user: UserInfo? = YDApiClient.getModelManager().getOrgModel().findUserInfo(gid)
        if (user!!.isLeave) {
            callLayout!!.visibility = View.GONE
        }
        // 添加用户头像信息。
        addHeadItem()
        messageTV.setText(getString(if (isSelf) StringRes.file_transfer else StringRes.send_message))
        // The adapter holds the same groups list, so later removals and row edits show up after
        // notifyDataSetChanged.
        adapter = ListGroupAdapter(this, groups)
        adapter!!.backgroundColor = colorOf(ColorRes.list_background)
        adapter?.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            // Routes a row tap by group. The last group opens contact actions or departments, and
            // group 0 toggles the two switches.
            override fun onGroupItemClick(v: View, groupIndex: Int, childIndex: Int) {
                // 最后一组：联系方式与部门。
                if (groupIndex == groups.size - 1) {
                    // 跳转至部门
                    if (groups[groupIndex].getItem(childIndex) is UserDepartmentItem) {
                        // A department tap either returns entId and deptId to the caller and
                        // finishes (fromPreview), or opens the department preview.
                        val departmentItem: UserDepartmentItem? =
                            groups[groupIndex].getItem(childIndex) as UserDepartmentItem
                        if (fromPreview) {
                            val currentIntent = Intent()
                            currentIntent.putExtra("entId", departmentItem!!.entId)
                            currentIntent.putExtra("deptId", departmentItem.deptId)
                            setResult(RESULT_OK, currentIntent)
                            finish()
                        } else {
                            AppNavigator.gotoDeptPreview(context, departmentItem!!.entId, departmentItem.deptId)
                        }
                    } else if (childIndex in 0..2 || groups[groupIndex].getItem(childIndex) !is UserDepartmentItem) {
                        // Builds the contact menu. Call, send, copy and save are offered for
                        // numbers, copy and email for addresses, and copy alone for custom fields.
                        // Nothing is shown when the content is empty.
                        val options = ArrayList<String>()
                        val textItem: ListTextItem = groups[groupIndex].getTextItem(childIndex)
                        val content = textItem.content.toString()

                        // 手机号的操作选项。
                        if (childIndex == mobileIndex) {
                            // Drops everything up to the first ")", so "(1)234" becomes "234".
                            // With no ")", indexOf gives -1 and the whole text is kept.
                            var number = content
                            val indexOf = content.indexOf(")")
                            try {
                                number = content.substring(indexOf + 1)
                            } catch (e: java.lang.Exception) {
                            }
                            if (!DisplayUtils.isValidNumber(number)) {
                                return
                            }
                            if (content.isNotEmpty()) {
                                options.add(TAG_CALL)
                                if (SpannableStringParser.isMobileNumber(number)) {
                                    options.add(TAG_SEND)
                                } else if (SpannableStringParser.isPhoneNumber(number)) {
                                    options.add(TAG_SEND)
                                }
                                options.add(TAG_COPY)
                                options.add(TAG_SAVE)
                            }
                        } else if (childIndex == phoneIndex) {
                            // Masked phone numbers and short codes open no menu.
                            if (DisplayUtils.isMaskedNumber(content)) {
                                return
                            }
                            if (content.isNotEmpty()) {
                                options.add(TAG_CALL)
                                if (SpannableStringParser.isMobileNumber(content)) {
                                    options.add(TAG_SEND)
                                }
                                options.add(TAG_COPY)
                                options.add(TAG_SAVE)
                            }
                        } else if (childIndex == shortCodeIndex) {
                            if (DisplayUtils.isMaskedNumber(content)) {
                                return
                            }
                            if (content.isNotEmpty()) {
                                options.add(TAG_CALL)
                                if (SpannableStringParser.isMobileNumber(content)) {
                                    options.add(TAG_SEND)
                                }
                                options.add(TAG_COPY)
                                options.add(TAG_SAVE)
                            }
                        } else if (childIndex == emailIndex) {
                            // Content without "@" opens no menu.
                            if (!content.contains("@")) {
                                return
                            }
                            if (content.isNotEmpty()) {
                                options.add(TAG_COPY)
                                options.add(TAG_EMAIL)
                            }
                        } else {
                            if (content.isNotEmpty()) {
                                options.add(TAG_COPY)
                            }
                        }

                        // The menu is shown only when there is at least one option. The first flag
                        // is true when there are several, and the name and enterprise name must
                        // not be null.
                        if (options.size > 0) {
                            val mainCompany = YDApiClient.getModelManager().getOrgModel()
                                .enterpriseName
                            val name = UIModel.getOrgDisplayName(gid)
                            ChatViewUtils.showContactMenu(
                                context, options.size > 1,
                                content, options, name!!, mainCompany!!
                            )
                        }
                        // 跳转本地到部门
                    } else {
                        val departmentItem: UserDepartmentItem? =
                            groups[groupIndex].getItem(childIndex) as UserDepartmentItem
                        if (fromPreview) {
                            val currentIntent = Intent()
                            currentIntent.putExtra("entId", departmentItem!!.entId)
                            currentIntent.putExtra("deptId", departmentItem.deptId)
                            setResult(RESULT_OK, currentIntent)
                            finish()
                        } else {
                            AppNavigator.gotoDeptPreview(context, departmentItem!!.entId, departmentItem.deptId)
                        }
                    }
                } else if (groupIndex == 0) {
                    // 常用联系人。
                    if (childIndex == 0) {
                        // The switch's new state is copied into the row first. If the model call
                        // fails, the result handlers reset it.
                        val opened = (v as SwitchView).isOpened
                        groups[groupIndex].getButtonItem(childIndex).setChecked(opened)
                        if (opened) {
                            YDApiClient.getModelManager().getCollectionModel().addFreqUser(gid)
                        } else {
                            YDApiClient.getModelManager().getCollectionModel().removeUsers(gid)
                        }
                    } else if (childIndex == 1) {
                        // Online-notice switch. On failure, onUserOnlineListChanged(gid, result)
                        // restores it from the model and shows a hint.
                        val opened = (v as SwitchView).isOpened
                        groups[groupIndex].getButtonItem(childIndex).setChecked(opened)
                        if (opened) {
                            YDApiClient.getModelManager().getMonitorModel()
                                .addMemberForOnline(gid)
                        } else {
                            YDApiClient.getModelManager().getMonitorModel()
                                .removeMemberForOnline(gid)
                        }
                    }
                }
            }
        })
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)
        messageRl.isClickable = true
        messageRl.setOnClickListener(this)
        callLayout!!.isClickable = true
        callLayout!!.setOnClickListener(this)
    }

    /**
     * Message button: chat progress bar on, isCreatingChat false, so a created session opens as a
     * chat.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.call_layout -> checkVideoAvailable()
            IdRes.message_rl -> {
                setLoading(false)
                isCreatingChat = false
                NotificationCenter.post("kSearchGotoUserDetail")
                // For other users a single session is created. For one's own account the
                // file-transfer session is recovered instead.
                if (gid != YDLoginModel.getGid()) {
                    YDApiClient.getModelManager().getSessionModel().createSingleSession(gid)
                } else {
                    YDApiClient.getModelManager().getSessionModel()
                        .recoverAppSession(SessionInfo.FILE_APP_ID) { session ->
                            onAppSessionRecovered(
                                session
                            )
                        }
                }
            }
        }
    }

    /**
     * Drops the state listener that onUserDetail registered under this activity's tag.
     */
    override fun onDestroy() {
        super.onDestroy()
        YDApiClient.getModelManager().getStateModel().unsignUserListStateForActivity(getTag())
    }

    /**
     * Back while the avatar preview is animating closes the preview and consumes the key instead
     * of leaving the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && fragment!!.isAnimating) {
                fragment!!.closePreview(false)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Applies the user detail for this gid. It sets call visibility, contact rows, departments and
     * custom fields, then registers for state changes of this user.
     */
    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    internal fun onUserDetail(userInfo: UserInfo, customFields: JSONArray?) {
        if (userInfo.gid != gid) {
            return
        }
        // 不允许与已删除的用户聊天。
        if (userInfo.isDeleted && !userInfo.isLeave) {
            // Hides the bottom bar, and if the switch group is still present, removes it and moves
            // the header to the profile group.
            bottomLl.visibility = View.GONE
            if (groups.size >= 2) {
                groups.removeAt(0)
                addHeadItem()
            }
        }

        // 是否显示音视频。
        if (userInfo.isLeave) {
            // Visibility is first set from the leave flag, then the self, other-enterprise and
            // setting rules can hide it again.
            callLayout!!.visibility = View.GONE
        } else {
            callLayout!!.visibility = View.VISIBLE
        }
        if (isSelf || UserInfo.isOtherEnt(gid)) {
            callLayout!!.visibility = View.GONE
        }
        if (!YDApiClient.getModelManager().getSettingModel().showAudioVideo()) {
            callLayout!!.visibility = View.GONE
        }
        // All contact rows live in the last group, whose index depends on whether the switch group
        // was removed.
        val group = groups.size - 1
        // 填充联系信息。
        if (mobileIndex != -1) {
            val item = groups[group].getTextItem(0)
            item.setContent(if (userInfo.mobile != null) userInfo.mobile else "")
        }
        if (phoneIndex != -1) {
            val item: ListTextItem? = groups[group].getTextItem(phoneIndex)
            item!!.setContent(if (userInfo.phone != null) userInfo.phone else "")
        }
        if (emailIndex != -1) {
            val item: ListTextItem? = groups[group].getTextItem(emailIndex)
            item!!.setContent(if (userInfo.email != null) userInfo.email else "")
        }
        if (shortCodeIndex != -1) {
            val item: ListTextItem? = groups[group].getTextItem(shortCodeIndex)
            item!!.setContent(if (userInfo.shortCode != null) userInfo.shortCode else "")
        }

        // 刷新所在部门。
        refreshDepartments()

        // 填充自定义信息字段。
        fillCustomFields(customFields)
        // One redraw after all rows, departments and custom fields are updated.
        adapter?.notifyDataSetChanged()
        // Other-enterprise users trigger an extra info request; its reply only redraws the list.
        if (userInfo.isOtherEnt) {
            YDApiClient.getModelManager().getOrgModel()
                .getRcaInfo(userInfo.entId, true) { rcaInfo -> onRcaInfoReceived(rcaInfo) }
        }
        // The list holds this user's gid only. It is registered again each time a detail for this
        // user arrives.
        val loginStateTypes: MutableList<Long> =
            ArrayList()
        loginStateTypes.add(gid)
        YDApiClient.getModelManager().getStateModel()
            .signUserListStateForActivity(getTag(), loginStateTypes) { b ->
                onUserListStateChanged(
                    b
                )
            }
    }

    /**
     * Shares its notification name with onUserOnlineListChanged(gid, result). This variant
     * re-reads the online-notice state and redraws.
     */
    @NotificationHandler(name = "kUserOnlineListChanged")
    fun onUserOnlineListChanged() {
        if (onlineItem != null) {
            onlineItem!!.setChecked(
                YDApiClient.getModelManager().getMonitorModel().isOnlineNoticeUser(gid)
            )
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Shows or hides the call button from the audio/video setting alone.
     */
    @NotificationHandler(name = "NOTIFICATION_VOIP_SHOW_PREFERENCE")
    fun onVoipShowConfigChanged() {
        callLayout?.visibility =
            if (!YDApiClient.getModelManager().getSettingModel().showAudioVideo()) View.GONE else View.VISIBLE
    }

    /**
     * Mirror of addFreqUserCallback for removal: other users and a missing switch group are
     * ignored, a failure shows a hint, and the switch is restored after 100 ms.
     */
    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    fun removeFreqUserCallback(gid: Long, result: Boolean) {
        if (this.gid != gid) {
            return
        }
        if (groups.size < 2) {
            return
        }
        if (!result) {
            showHint(getString(StringRes.operation_failed_format, getString(StringRes.remove_freq_user)), false)
        }
        TaskManager.getMainExecutor().postDelayed(object : Task() {
            override fun run() {
                if (result) {
                    adapter?.notifyDataSetChanged()
                } else {
                    stateCallback()
                }
            }
        }, 100)
    }

    /**
     * Sets the frequent-contact switch (group 0, child 0) from the model; does nothing once the
     * switch group is gone.
     */
    @NotificationHandler(name = "FREQ_DATA_READY")
    fun stateCallback() {
        if (groups.size < 2) return
        groups[0].getButtonItem(0).setChecked(UIModel.isFreqUser(gid))
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Runs only for a failed change on this user. It restores the online-notice switch from the
     * model and names the failed action: add if the user is still not watched, remove otherwise.
     */
    @NotificationHandler(name = "kUserOnlineListChanged")
    private fun onUserOnlineListChanged(gid: Long, result: Boolean) {
        if (this.gid != gid) {
            return
        }
        if (result) {
            return
        }
        if (groups.size < 2) {
            return
        }
        val onlineNoticeUser: Boolean =
            YDApiClient.getModelManager().getMonitorModel().isOnlineNoticeUser(gid)
        groups[0].getButtonItem(1).setChecked(onlineNoticeUser)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
        showHint(
            getString(
                StringRes.operation_failed_format,
                getString(if (!onlineNoticeUser) StringRes.add_online_notice else StringRes.remove_online_notice)
            ), false
        )
    }

    /**
     * Menu labels are loaded from string resources once, when the class is first initialised, and
     * are shared by every instance.
     */
    companion object {
        lateinit var TAG_COPY: String
        lateinit var TAG_CALL: String
        lateinit var TAG_SAVE: String
        lateinit var TAG_SEND: String
        lateinit var TAG_EMAIL: String
        private var TAG_VIEW_DETAIL: String? = null
        private var TAG_REMARK: String? = null
        /**
         * Id of the profile most recently opened, set in initSecondaryIfOvermuch and read through
         * getLastGid.
         */
        private var lastGid: Long = 0

        fun getLastGid(): Long {
            return lastGid
        }

        init {
            initTags()
        }

        fun initTags() {
            TAG_EMAIL = ResourceUtils.getFormattedString(StringRes.tag_email)
            TAG_COPY = ResourceUtils.getFormattedString(StringRes.tag_copy)
            TAG_SEND = ResourceUtils.getFormattedString(StringRes.tag_send)
            TAG_CALL = ResourceUtils.getFormattedString(StringRes.tag_call)
            TAG_SAVE = ResourceUtils.getFormattedString(StringRes.tag_save)
            TAG_VIEW_DETAIL = ResourceUtils.getFormattedString(StringRes.tag_view_detail)
            TAG_REMARK = ResourceUtils.getFormattedString(StringRes.tag_remark)
        }
    }
}
