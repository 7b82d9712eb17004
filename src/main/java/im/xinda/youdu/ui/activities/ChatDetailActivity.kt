/*
 * Shows the details screen for one chat: a session header with avatar, name and announcement, the
 * member grid, search shortcuts, QR code and admin rows, notification switches, and clear, exit or
 * transfer actions. handleIntent loads the SessionInfo and switch states, and
 * loadDataAndBindListeners computes permissions and builds the groups list. loadMembers collects
 * members on a background executor and returns them to the main thread through BindMembersTask,
 * which rebuilds the groups and adapters. ListGroupAdapter renders the shared groups list, and the
 * click handler maps a group position back to an action, so the order in rebuildGroups and the
 * click mapping must change together. NotificationHandler methods keep sessionInfo, permissions
 * and rows current, and onActivityResult handles pages opened with the companion request codes.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.ChatImageInfo
import im.xinda.youdu.sdk.item.UIPeopleInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.service.DelegateService
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask
import im.xinda.youdu.sdk.utils.ExpressionUtils
import im.xinda.youdu.ui.adapter.ChatMemberAdapter
import im.xinda.youdu.ui.adapter.ChatSearchAdapter
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.ConfirmDialog
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.fragment.HeadPreviewFragment
import im.xinda.youdu.ui.fragment.SessionFragment
import im.xinda.youdu.ui.widget.SwitchView
import java.util.ArrayList
import java.util.Collections
import im.xinda.youdu.R.anim as AnimIds
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import app.dialog.AlertDialogBuilder
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import im.xinda.youdu.ui.adapter.items.AnnouncementItem
import im.xinda.youdu.ui.adapter.items.ListButtonItem
import im.xinda.youdu.ui.adapter.items.ListTextItem

/**
 * Implements both adapter listener interfaces, so the member grid and the search row call back
 * into this activity for navigation and permission checks.
 */
class ChatDetailActivity : BaseActivity(), ChatMemberAdapter.MemberLayoutListener, ChatSearchAdapter.SearchMemberLayoutListener {
    /**
     * Mirrors the "disable sound" switch; updateTitle adds an icon to the toolbar title while it
     * is true.
     */
    private var silent: Boolean = false
    /**
     * Mirrors the frequent-session switch; it is read from UIModel.isFreq and recomputed after a
     * failed add or remove result.
     */
    private var freq: Boolean = false

    /**
     * Read once in handleIntent and used only by updateTitle to pick the title icons.
     */
    private var earphoneMode: Boolean = false
    /**
     * canAdd, canExit and canEdit are copied from sessionInfo by refreshPermissions; canAdd also
     * decides whether the member page is offered an add label.
     */
    private var canAdd = false
    private var canExit = false
    private var canEdit = false
    /**
     * admin and initiator stay false for anything that is not a session; addable recomputes both
     * each time it is called.
     */
    private var admin: Boolean = false
    private var initiator: Boolean = false
    /**
     * When true, loadMembers and onUserDetail leave every member's job empty.
     */
    private var hidePosition: Boolean = false

    /**
     * Mirrors the pin-to-top switch and is sent to collectionModel.updateStickySession when
     * toggled.
     */
    private var sticky: Boolean = false

    /**
     * Must be set by handleIntent before the other methods run; several notification handlers and
     * onCreateMultiSessionSuccess replace it with a reloaded value.
     */
    lateinit var sessionInfo: SessionInfo

    /**
     * Activity reference passed to AppNavigator, dialogs and the separate click listener classes.
     */
    var context = this

    lateinit var recyclerView: RecyclerView
    /**
     * Created by initAdapters, so it is null until loadDataAndBindListeners has run; the handlers
     * use safe calls for that reason.
     */
    var adapter: ListGroupAdapter? = null
    var chatMemberAdapter: ChatMemberAdapter? = null
    var chatSearchAdapter: ChatSearchAdapter? = null
    /**
     * Shared with ListGroupAdapter by reference; rebuildGroups clears and refills this same list,
     * so the adapter shows the new rows after notifyDataSetChanged.
     */
    var groups = mutableListOf<ListBuilder>()

    /**
     * loadMembers sets this to whether any member is initiator or admin; it picks the admin row's
     * label and whether a click opens the admin list or the apply prompt.
     */
    private var hasAdmin = true // 默认不显示申请管理员选项

    /**
     * Plain toolbar text set by bindChatMemberView, for example the member-count label followed by
     * "(5)" for five members; updateTitle adds icons to it.
     */
    private var title = ""
    private var avatarSwitch = true
    private var avatarServiceAvailable: Boolean = false
    var fragment: HeadPreviewFragment? = null
    /**
     * Kept so onPause can reach a rename dialog that is still showing.
     */
    private var renameDialog: ConfirmDialog? = null

    /**
     * Request codes for pages started from this screen; onActivityResult dispatches on them, and
     * the literal 2 used for the image picker must stay distinct from them.
     */
    companion object {
        const val MEMBER_AT = 4099
        const val MULTI_SELECT_AT = 4102
        const val SEARCH_AT = 4100
        const val SELECT_AT = 4101
        const val USER_AT = 1
    }

    override fun isChatDetailAc(): Boolean {
        return true
    }

    override fun findViewsId() {
        recyclerView = findViewById<View>(IdRes.chat_detail_recycle_view) as RecyclerView
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_chat_detail
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.chat_members_count)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    /**
     * Returns true when the intent has no session id or the id does not lead to a stored session,
     * and false after sessionInfo and the three switch states are loaded. A failed lookup falls
     * back to SessionInfo(), and the second empty-id check decides on it.
     */
    override fun handleIntent(intent: Intent?): Boolean {
        val sessionId = intent?.getStringExtra("sessionId") ?: ""
        if (sessionId.isEmpty()) return true
        val sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(sessionId)
        this.sessionInfo = sessionInfo ?: SessionInfo()
        if (this.sessionInfo.sessionId.isEmpty()) return true
        this.earphoneMode = YDApiClient.modelManager.settingModel.isEarphoneMode

        this.freq = UIModel.isFreq(this.sessionInfo)
        this.silent = YDApiClient.modelManager.settingModel.isSilentSession(sessionId)
        this.sticky = YDApiClient.modelManager.collectionModel.isStickySession(sessionId)

        return false
    }

    /**
     * Member loading starts from this hook and runs in the background; the list reaches the screen
     * later through BindMembersTask.
     */
    override fun initSecondaryIfOvermuch() {
        loadMembers()
    }

    /**
     * Builds new child adapters and a new ListGroupAdapter over groups on every call;
     * bindChatMemberView calls it again after each member reload, so state held by the old
     * adapters, such as the grid's expanded flag, is not carried over.
     */
    private fun initAdapters() {
        chatMemberAdapter = ChatMemberAdapter(this, null)
        chatMemberAdapter!!.listener = this
        chatSearchAdapter = ChatSearchAdapter(this, null)
        chatSearchAdapter!!.listener = this

        adapter = ListGroupAdapter(this, groups)
        // Maps a (groupIndex, childIndex) pair back to the row built by rebuildGroups: the first
        // branches handle session-only groups at fixed positions, and the rest go through the
        // shifted index below.
        adapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupIndex: Int, childIndex: Int) {
                // Group 0 exists only for sessions and holds the avatar (child 0), the name (child
                // 1) and the announcement (child 2).
                if (sessionInfo.isSession && groupIndex == 0) { // 会话head部分

                    when (childIndex) {
                        0 -> {
                            showChangeHeadDialog()
                            return
                        }
                        1 -> {
                            // Opens the rename dialog only when the row's tag is the group-name
                            // label.
                            if (groups[groupIndex].getItem(childIndex).tag == getString(StringRes.group_name)) {
                                showRenameDialog(sessionInfo.title)
                            }
                            return
                        }
                        else -> {
                            // With an empty announcement, admins and announcement modifiers go
                            // straight to the editor and others get an alert; with content, the
                            // viewer opens and is told whether editing is allowed.
                            // canModifyAnnouncement blocks until its lookup answers.
                            val item = groups[groupIndex].getItem(childIndex) as AnnouncementItem
                            if (item.content.isNullOrEmpty()) {
                                if (admin || canModifyAnnouncement()) {
                                    AppNavigator.gotoEditAnnouncement(context, sessionInfo.sessionId, item.title, item.content)
                                } else {
                                    showAlertDialog(getString(StringRes.no_announcement))
                                }
                                return
                            }
                            AppNavigator.gotoAnnouncement(context, sessionInfo.sessionId, admin || canModifyAnnouncement())
                            return
                        }
                    }
                } else if (sessionInfo.isSession && groupIndex == 2) { // 会话内搜索

                    // In the session layout group 1 is the member grid, so group 2 is the search
                    // row.
                    AppNavigator.gotoSessionSearch(context, sessionInfo.sessionId, SEARCH_AT)
                    return
                } else if (sessionInfo.isSession && sessionInfo.isGroup && groupIndex == 3) { // 群二维码

                    // Group 3 is the QR code row, which only group sessions have.
                    AppNavigator.gotoSessionQrCode(context, sessionInfo.sessionId)
                    return
                } else if (sessionInfo.isSession && sessionInfo.isGroup && groupIndex == 4) { //群管理员

                    // When no admin was found among the members, the row reads "apply for admin"
                    // and a click asks for confirmation instead of opening the admin list.
                    if (hasAdmin) {
                        AppNavigator.gotoSessionAdmins(context, sessionInfo.sessionId)
                    } else {
                        showApplyAdminConfirm() // 点击申请管理员
                    }
                    return
                } else if (sessionInfo.isSession && !sessionInfo.isGroup && groupIndex == 3) { //双人会话管理员

                    // Same choice as above; without the QR code group, a two-person session's
                    // admin row sits at group 3.
                    if (hasAdmin) {
                        AppNavigator.gotoSessionAdmins(context, sessionInfo.sessionId)
                    } else {
                        showApplyAdminConfirm() // 点击申请管理员
                    }
                    return
                }

                // 可配置item点击响应
                var index = groupIndex
                // Brings every layout to the two-person session positions: a group session
                // subtracts its extra QR code group, and a non-session adds 2 for the missing
                // header and admin groups. Example: group-session settings at 5 become 4,
                // non-session settings at 2 become 4, group-session delete at 9 becomes 8. The
                // non-session search row at 1 becomes 3 and matches no branch.
                if (sessionInfo.isGroup) { // 群会话多一组群二维码
                    index--
                }
                if (!sessionInfo.isSession) {
                    index += 2
                }
                when (index) {
                    4 -> {
                        // The settings switches are told apart by tag, compared with the same
                        // strings rebuildGroups passes to addButton, because the non-session group
                        // has no frequent-session switch.
                        val tag = groups[groupIndex].getItem(childIndex).tag
                        if (tag == getString(StringRes.multi_session_freq)) {
                            // The frequent-session switch needs server support 3_1; otherwise the
                            // alert shows and the new state is not stored.
                            if (!YDApiClient.modelManager.settingModel.isServerSupport3_1) {
                                showAlertDialog(getString(StringRes.version_not_support))
                                return
                            }
                            // The switch view already shows the new state; copying it into the row
                            // item and the field keeps it when the list is redrawn.
                            val opened = (view as SwitchView).isOpened
                            (groups[groupIndex].getButtonItem(childIndex)).isChecked = opened
                            freq = opened
                            if (opened) {
                                YDApiClient.modelManager.collectionModel.addSession(sessionInfo.sessionId)
                            } else {
                                YDApiClient.modelManager.collectionModel.removeSession(sessionInfo.sessionId)
                            }
                        } else if (tag == getString(StringRes.disable_sound)) {
                            val opened = (view as SwitchView).isOpened
                            (groups[groupIndex].getButtonItem(childIndex)).isChecked = opened
                            silent = opened
                            updateTitle()
                            // The field and title change first. The callback treats a null or
                            // non-zero first value as failure, shows that code, sets silent to the
                            // opposite of pair.second and redraws the row and title.
                            YDApiClient.modelManager.settingModel.setSilentSession(sessionInfo.sessionId, silent) { pair ->
                                val first = pair.first as Int?
                                if (first == null || first != 0) {
                                    showHint(getString(StringRes.freq_fail, pair.first.toString()), false)
                                    silent = !(pair.second as Boolean)
                                    (groups[groupIndex].getButtonItem(childIndex)).isChecked = silent
                                    adapter?.notifyDataSetChanged()
                                    updateTitle()
                                }
                            }
                        } else if (tag == getString(StringRes.top)) {
                            val opened = (view as SwitchView).isOpened
                            (groups[groupIndex].getButtonItem(childIndex)).isChecked = opened
                            sticky = opened
                            // The sticky state is sent with SessionFragment.stickyTag().
                            YDApiClient.modelManager.collectionModel.updateStickySession(sessionInfo.sessionId, sticky, SessionFragment.stickyTag())
                        }
                        return
                    }
                    5 -> {
                        AppNavigator.gotoSearchRecord(context, sessionInfo.sessionId)
                    }
                    6 -> {

                        // Sending clear parameters needs server support 3_3.
                        if (!YDApiClient.modelManager.settingModel.isServerSupport3_3) {
                            showAlertDialog(getString(StringRes.version_not_support))
                            return
                        }

                        AppNavigator.gotoSendClearParams(context)
                    }
                    7 -> { //清空消息

                        // A one-entry dialog; only the clear-message entry calls clearMessageInfo,
                        // and onDeleteMessageInfo later shows the outcome for this session.
                        val arrayList = ArrayList<String>()
                        arrayList.add(getString(StringRes.clear_message))
                        val listDialog = ListDialog(context, arrayList)
                        // Any value other than "/out_side" dismisses the dialog before it is
                        // compared.
                        listDialog.setItemClickListener { item ->
                            if (item != "/out_side") {
                                listDialog.dismiss()
                                if (getString(StringRes.clear_message) == item) {
                                    YDApiClient.modelManager.msgModel.clearMessageInfo(sessionInfo.sessionId)
                                }
                            }
                        }

                        listDialog.show()
                    }
                    8 -> { // 退出/解散  or 转让管理员

                        // For the initiator this row starts the transfer flow through
                        // TransferAdminClickListener and SELECT_AT; everyone else gets the exit
                        // confirmation handled by ExitSessionClickListener.
                        if (initiator) {
                            showConfirmDialog(getString(StringRes.transfer_admin_notice),
                                    TransferAdminClickListener(this@ChatDetailActivity), getString(StringRes.transfer), getString(StringRes.cancel))
                        } else {
                            showConfirmDialog(getString(StringRes.exit_session_notice),
                                    ExitSessionClickListener(this@ChatDetailActivity), getString(StringRes.confirm), getString(StringRes.cancel))
                        }
                    }
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        // Guarded because initAdapters runs again on each member reload, and without the check a
        // decoration would be added each time.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(ListGroupDecoration())
        }
        recyclerView.adapter = adapter
    }

    /**
     * Chooses the toolbar title from earphoneMode and silent: both set shows both icons, earphone
     * alone the second icon, silent alone one icon, neither the plain title. Does nothing without
     * an action bar.
     */
    private fun updateTitle() {
        if (supportActionBar != null) {
            val shownTitle = when {
                earphoneMode && silent -> ExpressionUtils.createTextWithBothIcons(title.toString())
                earphoneMode -> ExpressionUtils.createTextWithSecondIcon(title.toString())
                silent -> ExpressionUtils.createTextWithIcon(title.toString())
                else -> title
            }
            supportActionBar!!.title = shownTitle
        }
    }

    /**
     * Submits the modifier lookup to OperationDispatcher and waits on task.get() for whether the
     * current gid is in the session's announcement-modifier list.
     */
    private fun canModifyAnnouncement(): Boolean {
        var gid = YDApiClient.modelManager.ydAccountInfo.gid // 自己在不在公告修改权限人中
        val task = OperationTask<Boolean> {
            YDApiClient.modelManager.collectionModel.syncGetAnnounceModifier(sessionInfo.sessionId).contains(gid)
        }
        OperationDispatcher.submit(task)
        return task.get()
    }

    /**
     * Recomputes the permission flags from the current sessionInfo; it must run after sessionInfo
     * is replaced and before rebuildGroups, which reads canEdit, admin and canExit.
     */
    private fun refreshPermissions() {
        this.canEdit = sessionInfo.canEdit()
        this.canAdd = sessionInfo.canAdd()
        this.canExit = sessionInfo.canExit()
        val currentGid = YDLoginModel.getGid()
        this.admin = sessionInfo.isSession && sessionInfo.isAdmin(currentGid)
        this.initiator = sessionInfo.isSession && sessionInfo.isInitiator(currentGid)

        TaskManager.getGlobalExecutor().post(object : Task() {
            override fun run() {
                canModifyAnnouncement() // 预先加载公告修改权限
            }
        })
    }

    /**
     * Rebuilds every row group in display order; the click handler's positions, the shifted index
     * and groups[0] item 2 in onAnnouncementUpdated all depend on this exact order.
     */
    private fun rebuildGroups() {
        groups.clear()
        if (sessionInfo.isSession) {
            // Header group: avatar, a name row that falls back to the notice label when the title
            // is null or empty and is editable for editors or admins, and an announcement row with
            // no content yet.
            groups.add(ListBuilder()
                    .addGroupAvatar(-1L, sessionInfo.sessionId)
                    .addItem(ListTextItem.Builder(getString(StringRes.group_name))
                            .title(if (sessionInfo.title != null) if (sessionInfo.title.isEmpty()) getString(StringRes.group_notice) else sessionInfo.title else getString(StringRes.group_notice))
                            .editable(canEdit || admin)
                            .build())
                    .addItem(AnnouncementItem.create(AnnouncementItem.TYPE, null, editable = false)))

        }

        // The member and search groups hand out the adapter fields at call time, so adapters
        // created later by initAdapters are picked up.
        groups.add(ListBuilder()
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun getChildAdapter(): RecyclerView.Adapter<*>? {
                        return chatMemberAdapter
                    }
                }))
        groups.add(ListBuilder()
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun getChildAdapter(): RecyclerView.Adapter<*>? {
                        return chatSearchAdapter
                    }
                }))

        if (sessionInfo.isGroup) {
            groups.add(ListBuilder()
                    .addItem(ListTextItem.Builder(getString(StringRes.qrcode))
                            .build()))


        }

        if (sessionInfo.isSession) {


            // Only the label changes here; the click branch checks hasAdmin again.
            var adminItem = getString(StringRes.apply_for_admin)
            if (hasAdmin) {
                adminItem = getString(StringRes.admin)
            }

            groups.add(ListBuilder()
                    .addTextItemAt(adminItem))
        }

        if (sessionInfo.isSession) { //聊天设置

            // Sessions get three switches; other chats have no frequent-session switch.
            groups.add(
                    ListBuilder()
                            .addButton(getString(StringRes.multi_session_freq), this.freq)
                            .addButton(getString(StringRes.disable_sound), this.silent)
                            .addButton(getString(StringRes.top), this.sticky)
            )
        } else {
            groups.add(
                    ListBuilder()
                            .addButton(getString(StringRes.disable_sound), this.silent)
                            .addButton(getString(StringRes.top), this.sticky))
        }

        groups.add(ListBuilder()
                .addItem(ListTextItem.Builder(getString(StringRes.search_record))
                        .build()))
        groups.add(ListBuilder()
                .addItem(ListTextItem.Builder(getString(StringRes.send_clear_params_msg))
                        .build()))
        groups.add(ListBuilder()
                .addItem(ListTextItem.Builder(getString(StringRes.clear_history))
                        .textColor(Color.WHITE)
                        .build()))
        // The exit/delete row appears only for sessions where the user is admin or may exit, and
        // it maps to index 8.
        if (sessionInfo.isSession && (admin || canExit)) {
            groups.add(ListBuilder()
                    .addItem(ListTextItem.Builder(getString(StringRes.delete))
                            .textColor(Color.WHITE)
                            .build()))
        }

        // On the first build from loadDataAndBindListeners the adapter is still null, and
        // initAdapters follows.
        adapter?.notifyDataSetChanged()

        if (sessionInfo.isSession) {
            // Fills the announcement row through onAnnouncementUpdated, which skips the update
            // while the adapter is null.
            YDApiClient.modelManager.collectionModel.fetchAnnouncement(sessionInfo.sessionId, true) { p ->
                onAnnouncementUpdated(sessionInfo.sessionId, p?.title, p?.content)
            }

        }
    }

    /**
     * Reads hidePosition on the calling thread, then builds the member rows on the global executor
     * and posts them to bindChatMemberView.
     */
    private fun loadMembers() {
        val myGid = YDLoginModel.getGid()
        hidePosition = YDApiClient.modelManager.settingModel.isHidePosition

        TaskManager.getGlobalExecutor().post(object : Task() {
            override fun run() {
                val list = ArrayList<UIPeopleInfo>()
                val member = sessionInfo.member
                // Duplicates are removed from the session's own member list before the lookup.
                DisplayUtils.removeDuplicates(member)
                var foundAdmin = false
                for (info in YDApiClient.modelManager.orgModel.findUserInfo(member)) {
                    // Deleted users are always skipped; the user's own entry is skipped only when
                    // the chat is not a session, since && binds tighter than ||.
                    if (info.gid == myGid && !sessionInfo.isSession || info.isDeleted) {
                        continue
                    }
                    val peopleInfo = UIModel.toUIPeopleInfo(info)
                    if (hidePosition) {
                        peopleInfo.job = ""
                    }
                    // The upper-case key of the name is stored as the pinyin field.
                    peopleInfo.pinyin = DisplayUtils.getUpperCaseKey(peopleInfo.name)
                    // Initiator and admin flags are set only inside sessions, and either one marks
                    // that an admin exists.
                    if (sessionInfo.initiator == info.gid && sessionInfo.isSession) {
                        peopleInfo.isInitiator = true
                        foundAdmin = true
                    } else {
                        peopleInfo.isInitiator = false
                    }
                    if (sessionInfo.isAdmin(info.gid) && sessionInfo.isSession) {
                        peopleInfo.isAdmin = true
                        foundAdmin = true
                    } else {
                        peopleInfo.isAdmin = false
                    }
                    list.add(peopleInfo)
                }
                // Set from the background task and read later by rebuildGroups and the click
                // handler.
                hasAdmin = foundAdmin
                TaskManager.getMainExecutor().post(BindMembersTask(this@ChatDetailActivity, list))
                // One avatar check per member id, started after the list is posted.
                for (i in member.indices) {
                    DelegateService.getInstance().checkAvatarIfUpdated(context, member[i].toString())
                }
            }
        })
    }

    override fun onMemberDetail() {
        // The add label is passed only when canAdd, an empty string otherwise; the page returns
        // under MULTI_SELECT_AT.
        AppNavigator.gotoSessionMembers(context, sessionInfo.sessionId, "群成员", if (canAdd) getString(StringRes.add) else "", false, MULTI_SELECT_AT)
    }

    override fun onAddMember() {
        // Only flag value 1 permits inviting; any other value shows the no-permission hint. The
        // selection returns under MEMBER_AT.
        val limitResult = DisplayUtils.getConfigEnabledFlag()
        if (limitResult == 1) {
            val uids = ArrayList(sessionInfo.member)
            AppNavigator.gotoInviteMember(context, uids, MEMBER_AT, sessionInfo)
        } else {
            showHint("没有权限创建群组/邀请成员，请联系管理员！", false)
        }
    }

    override fun onRemoveMember() {

        AppNavigator.gotoRemoveMember(context, sessionInfo.sessionId, getString(StringRes.delete_member), getString(StringRes.remove_member_notice), false, MULTI_SELECT_AT)
    }

    override fun canShowMemberLayout(): Boolean {
        // 不可以加人,不可以删人,才不显示添加/删除成员
        return canShowMemberLl()
    }

    override fun onSearchAll() {
        AppNavigator.gotoSessionSearch(context, sessionInfo.sessionId, SEARCH_AT)
    }

    override fun onSearchImg() {
        // Requests image and video attachments with Int.MAX_VALUE as the long argument, converts
        // each to ChatImageInfo and opens the preview on the main executor through
        // ImagePreviewTask.
        YDApiClient.modelManager.attachmentModel.findImageAndVideoMessageAttachmentInfo(sessionInfo.sessionId, Int.MAX_VALUE.toLong()) {
            val result = ArrayList<ChatImageInfo>()
            for (i in it.indices) {
                result.add(UIModel.toChatImageInfo(it[i]))
            }

            TaskManager.getMainExecutor().post(ImagePreviewTask(result, this@ChatDetailActivity))
        }
    }

    override fun onSearchLink() {
        AppNavigator.gotoSearchResult(context, "5.session_search_result_links", "", sessionInfo.sessionId, false, false)
    }

    override fun onSearchFile() {
        AppNavigator.gotoSearchFile(context, sessionInfo.sessionId)
    }

    /**
     * Only admins or the initiator may remove members.
     */
    override fun removable(): Boolean {
        return admin || initiator
    }

    /**
     * Refreshes admin and initiator from sessionInfo as a side effect, so these fields follow the
     * latest session even between refreshPermissions calls.
     */
    override fun addable(): Boolean {
        val currentGid = YDLoginModel.getGid()
        admin = sessionInfo.isSession && sessionInfo.isAdmin(currentGid)
        initiator = sessionInfo.isSession && sessionInfo.isInitiator(currentGid)
        return canAdd || admin || initiator
    }

    /**
     * Permissions feed rebuildGroups, and rebuildGroups fills groups before initAdapters creates
     * ListGroupAdapter over it; on the first call the notify inside rebuildGroups does nothing
     * because adapter is still null.
     */
    override fun loadDataAndBindListeners() {
        refreshPermissions()
        rebuildGroups()


        initAdapters()

        if (sessionInfo.isSession) {
            YDApiClient.modelManager.avatarModel.checkHeadAndDownload(sessionInfo.sessionId, false, true)
        }

    }

    /**
     * A null or non-zero first value counts as failure and shows the returned text; on success it
     * posts CLOSE_ACTIVITY with ChatActivity's tag through NotificationCenter and then finishes.
     */
    fun exitSession() {
        showLoadingDialog(getString(StringRes.exiting))
        YDApiClient.modelManager.sessionModel.exit(sessionInfo.sessionId) { irs ->
            dismissLoadingDialog()
            if (irs.first == null || irs.first as Int != 0) {
                showAlertDialogForOperation(getString(StringRes.delete), irs.second as String?)
            } else {
                val tag = UIModel.getTagByActivityClass(ChatActivity::class.java)
                NotificationCenter.post("BaseActivity.CLOSE_ACTIVITY", tag)
                finish()
            }
        }
    }

    /**
     * Releases the member-state subscription made in bindChatMemberView and re-checks the avatar:
     * the session id for sessions, otherwise the other user's gid when it is non-zero.
     */
    override fun onDestroy() {
        super.onDestroy()
        YDApiClient.modelManager.stateModel.unsignUserListStateForActivity(tag)

        if (sessionInfo.isSession) {
            YDApiClient.modelManager.avatarModel.checkHeadAndDownload(sessionInfo.sessionId, false, true)
        } else {
            val otherGid = sessionInfo.otherGid
            if (otherGid != 0L) {
                YDApiClient.modelManager.avatarModel.checkHeadAndDownload(otherGid.toString(), false, true)
            }
        }
    }

    /**
     * type comes from showChangeHeadDialog: 0 asks for camera permission with request code 3 and
     * opens the camera only when the callback reports code 3; 1 opens the image picker, whose
     * result returns as request code 2; 2 shows the no-permission alert.
     */
    private fun onChangeHeadChoice(avatarSwitch: Boolean, type: Int) {
        when (type) {
            0 -> {
                PermissionHelper.requestPermission(object : PermissionHelper.PermissionCallback() {
                    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
                        if (requestCode == 3) {
                            AppNavigator.gotoCameraForSessionHead(context, sessionInfo.sessionId)
                        }
                    }

                    override fun getActivity(): BaseActivity {
                        return context
                    }
                }, PermissionHelper.PERMISSION_CAMERA, 3, true)
            }
            1 -> {
                AppNavigator.gotoImagePicker(context, true, 1, false, getString(StringRes.confirm), 2)
            }
            2 -> {
                showAlertDialog(getString(StringRes.no_permission))
            }
        }
    }

    fun showChangeHeadDialog() {
        // Only admins or the initiator may change the session avatar.
        if (!admin && !initiator) {
            showAlertDialog(getString(StringRes.no_permission))
            return
        }
        val arrayList = ArrayList<String>()
        arrayList.add(getString(StringRes.group_head_syn))
        arrayList.add(getString(StringRes.group_head_from_photo))

        val listDialog = ListDialog(context, arrayList)
        listDialog.setItemClickListener { item ->
            if (item != "/out_side") {
                listDialog.dismiss()
                // The chosen text maps to a type by its position in arrayList; the second entry,
                // for example, gives 1.
                val type = when (item) {
                    arrayList[0] -> 0
                    arrayList[1] -> 1
                    arrayList[2] -> 2
                    else -> -1
                }
                onChangeHeadChoice(avatarSwitch, type)
            }
        }
        listDialog.show()
    }

    /**
     * Applies only when the pressed button's name equals the localized confirm string.
     */
    private fun showApplyAdminConfirm() {
        showConfirmDialog(getString(StringRes.apply_admin_notice),
                object : DialogButtonClick {
                    override fun onButtonClick(buttonName: String) {
                        if (buttonName == getString(StringRes.confirm)) {
                            applySessionAdmin()
                        }
                    }
                }, getString(StringRes.confirm), getString(StringRes.cancel))
    }

    /**
     * Asks for admin rights for the current user; a false first value counts as failure and shows
     * the returned message.
     */
    fun applySessionAdmin() {
        showLoadingDialog(getString(StringRes.please_waiting))
        YDApiClient.modelManager.sessionModel.updateAdmin(sessionInfo.sessionId, YDLoginModel.getGid()) {
            dismissLoadingDialog()
            if (!(it.first as Boolean)) {
                showAlertDialogForOperation(getString(StringRes.apply_for_admin), it.second as String?)
            }
        }
    }

    /**
     * Same call as applySessionAdmin, but with the gid picked under SELECT_AT.
     */
    fun transferAdmin(gid: Long) {
        showLoadingDialog(getString(StringRes.transfering))
        YDApiClient.modelManager.sessionModel.updateAdmin(sessionInfo.sessionId, gid) {
            dismissLoadingDialog()
            if (!(it.first as Boolean)) {
                showAlertDialogForOperation(getString(StringRes.transfer_admin), it.second as String?)
            }
        }
    }


    @NotificationHandler(name = "ANNOUNCEMENT_UPDATE_NOTIFICATION")
    private fun onAnnouncementUpdated(sessionId: String, title: String?, content: String?) {
        if (sessionInfo.sessionId != sessionId) {
            return
        }

        if (adapter == null) return

        val item = (groups[0].getItem(2) as AnnouncementItem)
        item.title = title
        item.content = content
        adapter?.notifyDataSetChanged()
        return
    }

    @NotificationHandler(name = "NEW_SESSION_AVATAR_DOWNLAODED")
    private fun onNewSessionAvatarDownloaded(sessionId: String) {
        try {
            if (sessionId != sessionInfo.sessionId) {
                return
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Logger.error(e.toString())
        }

    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gid: String) {
        try {
            findMemberByGid(gid.toLong()) ?: return

            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Logger.error(e.toString())
        }

    }

    @NotificationHandler(name = "kSessionMemberChange")
    private fun onSessionMemberChanged(sessionId: String) {
        if (sessionInfo.sessionId != sessionId) {
            return
        }

        sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(sessionId)

        adapter?.markSessionHeadChanged()
        YDApiClient.modelManager.avatarModel.checkHeadAndDownload(sessionInfo.sessionId, false, true)

        refreshPermissions()
        loadMembers()
    }

    /**
     * 添加常用联系人结果
     */
    @NotificationHandler(name = "ADD_FREQ_USER_RESULT")
    internal fun onAddFreqUsers(gid: Long, result: Boolean) {
        if (!result) {
            return
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * 删除常用联系人结果
     */
    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    internal fun onRemoveFreqUsers(gid: Long, result: Boolean) {
        if (!result) {
            return
        }
        adapter?.notifyDataSetChanged()
    }


    /**
     * 多人会话常用结果
     */
    @NotificationHandler(name = "ADD_FREQ_SESSION_RESULT")
    private fun onAddSessionResult(sessionId: String, result: Int) {
        // Add and remove results are handled the same way.
        onRemoveSessionResult(sessionId, result)
    }

    /**
     * 多人会话常用结果
     */
    @NotificationHandler(name = "REMOVE_FREQ_SESSION_RESULT")
    private fun onRemoveSessionResult(sessionId: String, result: Int) {
        if (sessionId != sessionInfo.sessionId) {
            return
        }
        // Zero means success and needs nothing more.
        if (result == 0) {
            return
        }

        // On failure the switch is reset from the model's current state, so if the model still
        // reports the session as not frequent, the switch goes back to off.
        freq = UIModel.isFreq(sessionInfo)

        showHint(getString(StringRes.freq_fail, result.toString()), false)

        // Searches every group for the row tagged with the frequent label; non-session layouts
        // have none, so it returns after the hint.
        val item = groups.mapNotNull { it.findItemByTag(getString(StringRes.multi_session_freq)) }.firstOrNull() ?: return
        (item as ListButtonItem).isChecked = freq
        adapter?.notifyDataSetChanged()


    }

    /**
     * Linear search of the member adapter's list; returns null when the adapter, its list or a
     * match is missing.
     */
    private fun findMemberByGid(gid: Long): UIPeopleInfo? {
        val members = chatMemberAdapter?.members ?: return null
        var info: UIPeopleInfo? = null
        for (m in members) {
            if (m.gid == gid) {
                info = m
                break
            }
        }
        return info
    }

    @NotificationHandler(name = "kSessionAdminChange")
    private fun onSessionAdminChanged(sessionId: String) {
        if (sessionInfo.sessionId != sessionId) {
            return
        }

        // Expects the member adapter and its list to be set. It re-flags initiator and admin on
        // every shown member and re-sorts them, then recomputes permissions and rebuilds the
        // groups.
        sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(sessionId)
        val members = chatMemberAdapter?.members!!
        // Forced to true here, so the admin row shows the admin-list label after this change.
        hasAdmin = true
        for (info in members) {
            info.isInitiator = sessionInfo.getInitiator() == info.gid && sessionInfo.isSession
            info.isAdmin = sessionInfo.isAdmin(info.gid) && sessionInfo.isSession
        }

        Collections.sort(members)

        refreshPermissions()
        rebuildGroups()
    }

    @NotificationHandler(name = "kSessionRightChange")
    private fun onSessionRightChanged(sessionId: String) {
        if (sessionInfo.sessionId != sessionId) {
            return
        }

        // Permissions and rows are rebuilt from the reloaded session.
        sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(sessionId)
        refreshPermissions()
        rebuildGroups()
        adapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kSessionTitleChange")
    fun onSessionTitleChanged(sessionId: String, newTitle: String) {
        // Sessions only: the name row is groups[0] child 1, and it takes sessionInfo.title after
        // the reload rather than newTitle.
        if (sessionId != sessionInfo.sessionId) {
            return
        }
        if (sessionInfo.isSession) {
            sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(sessionId)
            val item = groups[0].getTextItem(1)
            item.setText(sessionInfo.title)

            adapter?.notifyDataSetChanged()
        }
    }


    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    internal fun onUserDetail(userInfo: UserInfo, customFields: JSONArray?) {
        // Only members already in the grid are updated, and their job stays as it is while
        // hidePosition is set.
        val info = findMemberByGid(userInfo.gid) ?: return
        info.name = UIModel.getOrgDisplayName(userInfo.gid)
        if (!hidePosition) {
            info.job = userInfo.displayPosition
        }
        adapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "DELETE_MESSAGE")
    private fun onDeleteMessageInfo(result: Boolean, sessionId: String) {
        // Shows the clear result only when it concerns this session.
        if (sessionInfo.sessionId != sessionId) return

        showHint(getString(if (result) StringRes.clear_success else StringRes.clear_failure), true)
    }

    @NotificationHandler(name = "kExitSession")
    private fun onExitSession(sessionId: String) {
        // The screen closes once this session is exited, whether from here or elsewhere.
        if (sessionInfo.sessionId != sessionId) return

        finish()
    }

    @NotificationHandler(name = "ISAVATARSERVICEAVAILABLE")
    internal fun onAvatarSwitch(avatarSwitch: Boolean) {
        // Any report marks the avatar service as available, and avatarSwitch takes the reported
        // value.
        this.avatarServiceAvailable = true
        this.avatarSwitch = avatarSwitch
    }

    @NotificationHandler(name = "kSessionBackgroundChanged")
    private fun setBackground(sessionId: String?) {
        if (sessionId == null) {
            return
        }
        // A background change for this session closes the screen.
        if (sessionId == sessionInfo.sessionId) {
            finish()
        }
    }

    /**
     * Only RESULT_OK results are handled. Most codes return inside their branch; only USER_AT and
     * SEARCH_AT reach the end, which returns key "user" to the caller and closes with the finish
     * animation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            SELECT_AT -> {
                if (data == null) {
                    return
                }
                // gid defaults to 0 when missing; the confirmation cannot be cancelled with back,
                // only through its buttons.
                val gid = data.getLongExtra("gid", 0L)
                val name = data.getStringExtra("name")
                val dialog = AlertDialogBuilder(context)
                        .setMessage(getString(StringRes.find_member, name))
                        .setTitle(getString(StringRes.transfer_admin))
                        .setPositiveText(getString(StringRes.confirm))
                        .setNegativeText(getString(StringRes.cancel))
                        .setButtonListener(object : DialogButtonClick {
                            override fun onButtonClick(buttonName: String) {
                                if (buttonName == getString(StringRes.confirm)) {
                                    transferAdmin(gid)
                                }
                            }
                        })

                dialog.setCancelable(false)
                dialog.show()
                return
            }
            MEMBER_AT -> {
                if (null == data) return
                // An empty selection does nothing. A non-session chat becomes a new multi-person
                // session made of the current members plus the selection, answered by
                // onCreateMultiSessionSuccess; a session pushes the additions, and error "1001305"
                // shows the no-permission text instead of the generic failure.
                val selectData = data.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>
                if (!selectData.isEmpty()) {
                    if (!sessionInfo.isSession) {
                        val gids = ArrayList(sessionInfo.member)
                        gids.addAll(selectData)
                        YDApiClient.modelManager.sessionModel.createMutipleSession(gids)
                    } else {
                        YDApiClient.modelManager.sessionModel.pushUpdateMemberForAdd(sessionInfo.sessionId, selectData) {
                            if (!(it.first as Boolean)) {
                                if (it.second != null && it.second as String == "1001305") {
                                    showAlertDialog(getString(StringRes.no_permission2))
                                } else {
                                    showAlertDialog(getString(StringRes.add_fail))
                                }
                            }
                        }
                    }
                }
                return
            }
            MULTI_SELECT_AT -> {
                if (null == data) return
                showLoadingDialog(getString(StringRes.delete_account))
                // The loading dialog closes in the callback, and "1001305" again maps to the
                // no-permission text.
                val uids = data.getSerializableExtra("select") as ArrayList<Long>
                YDApiClient.modelManager.sessionModel.pushUpdateMemberForRemove(sessionInfo.sessionId, uids) {
                    dismissLoadingDialog()
                    if (!(it.first as Boolean)) {
                        if (it.second != null && it.second as String == "1001305") {
                            showAlertDialog(getString(StringRes.no_permission2))
                        } else {
                            showAlertDialog(getString(StringRes.delete_fail))
                        }
                    }
                }
                return
            }

            2 -> { // 从相册选择的群头像
                // Cropping starts when size is missing or non-zero, using the first path under
                // "path0".
                val size = data?.getIntExtra("size", 0)
                if (size == null || size != 0) {
                    val path = data?.getStringExtra("path0")
                    AppNavigator.gotoCropSessionHead(context, path, sessionInfo.sessionId)
                }
                return
            }
            USER_AT, SEARCH_AT -> {
            }

            else -> return
        }
        // Reached only for USER_AT and SEARCH_AT.
        val intent = Intent()
        intent.putExtra("key", "user")
        setResult(RESULT_OK, intent)
        window.setWindowAnimations(AnimIds.finish_activity)
        finish()
    }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    fun onCreateMultiSessionSuccess(code: Int, sessionInfo: SessionInfo?) {
        if (code != 0 || sessionInfo == null) {
            showHint(DisplayUtils.getLimitMessage(code), false)
            return
        }

        val intent = Intent()
        intent.putExtra("key", "create")
        intent.putExtra("sessionId", sessionInfo.sessionId)
        setResult(RESULT_OK, intent)
        this@ChatDetailActivity.sessionInfo = sessionInfo
        adapter?.markSessionHeadChanged()
        refreshPermissions()
        loadMembers()
    }

    /**
     * Empty input shows a hint and sends nothing; on success sessionInfo is reloaded and the rows
     * are rebuilt so the name row shows the new title.
     */
    fun showRenameDialog(title: String?) {
        renameDialog = ConfirmDialog(context)
                .setTitleText(getString(StringRes.group_name))

        renameDialog?.setClickListener(object : ConfirmDialog.OnItemClickListener {
            override fun onCancel() {

            }

            override fun onConfirm(okText: String) {
                if (okText.isNotEmpty()) {
                    YDApiClient.modelManager.sessionModel.pushUpdateTitle(sessionInfo.sessionId, okText) {
                        if (!(it.first as Boolean)) {
                            showAlertDialogForOperation(getString(StringRes.update_title), it.second as String?)
                        } else {
                            sessionInfo = YDApiClient.modelManager.sessionModel.findSessionInfo(sessionInfo.sessionId)
                            rebuildGroups()
                        }
                    }
                } else {
                    showHint(getString(StringRes.input_empty_notice), false)
                }
            }

        })?.showWithText(title)
    }

    /**
     * While the rename dialog is still showing, its keyboard is shown again with the cursor at the
     * end.
     */
    override fun onPause() {
        super.onPause()
        if (renameDialog != null) {
            if (renameDialog!!.isShowing) {
                renameDialog?.showKeyboardAtEnd()
            }
        }
    }

    /**
     * Flips the grid's expanded flag and redraws; does nothing before initAdapters has run.
     */
    fun toggleMember() {
        if (chatMemberAdapter != null) {
            chatMemberAdapter?.expanded = !chatMemberAdapter!!.expanded
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * isUser alone is enough; otherwise it needs a session plus admin or canAdd, since && binds
     * tighter than ||.
     */
    fun canShowMemberLl(): Boolean {
        // 不可以加人,不可以删人,展开/收缩都隐藏
        return sessionInfo.isUser || sessionInfo.isSession && (admin || canAdd)

    }

    /**
     * Runs on the main thread through BindMembersTask. Rebuilds rows and adapters, sorts the list,
     * and makes the grid read-only and hidden for single sessions. Title example: three members
     * give the count label plus "(3)"; non-sessions use the chat-detail label.
     */
    fun bindChatMemberView(uiPeopleInfos: ArrayList<UIPeopleInfo>) {
        rebuildGroups()
        initAdapters() // 重新构造目录,所以要重新创建adapter
        Collections.sort(uiPeopleInfos)
        chatMemberAdapter!!.members = uiPeopleInfos
        chatMemberAdapter!!.readOnly = sessionInfo.isSingleSession
        chatMemberAdapter!!.hideMembers = sessionInfo.isSingleSession

        title = if (sessionInfo.isSession) getString(StringRes.chat_members_count) + "(" + uiPeopleInfos.size + ")" else getString(StringRes.chat_detail)
        val gids = ArrayList<Long>()
        for (info in uiPeopleInfos) {
            gids.add(info.gid)
        }

        // Subscribes to state updates for these gids under the activity tag, released in
        // onDestroy; each update re-sorts the current members and redraws.
        YDApiClient.modelManager.stateModel.signUserListStateForActivity(tag, gids) {
            val members = chatMemberAdapter?.members
            if (members != null) {
                Collections.sort(members)
                adapter?.notifyDataSetChanged()
            }
        }

        updateTitle()
    }
}
