/*
 * Shows the management screen for one session, where the current user can switch member rights,
 * open related setting screens, hand over the admin role or dismiss the session. handleIntent
 * loads the session's SessionInfo into info. loadDataAndBindListeners then builds four item
 * groups, binds their clicks and calls refreshRights, which copies the rights in info into fields
 * and then into the switches and enabled states. Right changes, transfers and dismissals go
 * through sessionModel with callbacks. On failure those callbacks show an alert dialog, and on
 * success they reload info or finish the screen. Two notification handlers finish the screen when
 * this session is exited and reload info when its rights change.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import app.dialog.AlertDialogBuilder
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.adapter.items.ListTextItem
import uikit.R

class SessionManageActivity : BaseActivity() {

    var isAdmin = false
    var isInitiator = false

    var adapter: ListGroupAdapter? = null
    lateinit var groups: List<ListBuilder>
    lateinit var recyclerView: RecyclerView
    var sessionId: String? = null
    /**
     * Local copies of the session's rights, one per switch in group 0. A tap flips one of them
     * before the server answers, and refreshRights overwrites all three from info.
     */
    internal var canEdit = false
    internal var canAdd = false
    internal var canExit = false
    internal var canAllUpload = false
    private var group = false

    lateinit var info: SessionInfo


    /**
     * Reads the "sessionId" extra from the activity's own intent rather than the parameter. It
     * must assign the lateinit info here, because every later step reads it. The result is the
     * negation of info.isSession.
     */
    override fun handleIntent(intent: Intent) : Boolean{
        sessionId = this.intent.getStringExtra("sessionId")
        info = YDApiClient.getModelManager().sessionModel.findSessionInfo(sessionId)
        return !info.isSession
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.title = getString(R.string.session_manage_title)
        setting.navigationIcon = NavigationIcon.BACK
    }

    override fun getContentViewId(): Int = R.layout.activity_list_group

    override fun findViewsId() {
        recyclerView = findViewById(R.id.settings)
    }

    override fun loadDataAndBindListeners() {
        // These are computed here as well as in refreshRights, so the footer's createView sees
        // real values if it runs first.
        val gid = YDLoginModel.getGid()
        isAdmin = info.isAdmin(gid)
        isInitiator = info.isInitiator(gid)


        // Groups and items are addressed by position in the click listener and in
        // refreshGroupItems. For example, groups[0] item 2 is the exit switch. Reordering or
        // inserting items means changing all three places.
        groups = listOf(
            ListBuilder().addButton(getString(R.string.session_manage_edit))
                .addButton(getString(R.string.session_manage_add))
                .addButton(getString(R.string.session_manage_exit)),
            ListBuilder()
                .addTextItemAt(getString(R.string.session_manage_admin))
                .addTextItemAt(getString(R.string.session_manage_member))
                .addTextItemAt(getString(R.string.session_manage_mute)),
            ListBuilder()
                .addTextItemAt(getString(R.string.session_manage_admins))
                .addTextItemAt(getString(R.string.session_manage_transfer)),
            ListBuilder()
                .addItem(ListTextItem.Builder(getString(R.string.session_manage_dismiss))
                    .setTextColor(-1)
                    .build())
                .setGroupHelper(object : ChildAdapterHolder {
                    // Reads isAdmin each time it is called. Non-admins get a tips TextView under
                    // the dismiss group, and admins get null.
                    override fun createView(): View? {
                        if (!isAdmin) {
                            val textView = LayoutInflater.from(context).inflate(R.layout.group_footer_for_non_master, null) as TextView
                            textView.text = getString(R.string.session_manage_non_master_tips)
                            return textView
                        }
                        return null
                    }
                })
        )

        adapter = ListGroupAdapter(this, groups)
        adapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupIndex: Int, itemIndex: Int) {
                when (groupIndex) {
                    0 -> when (itemIndex) {
                        0 -> {
                            // All three flags go in every request, not just the tapped one. With
                            // canEdit=false, canAdd=true, canExit=false, tapping item 0 sends
                            // (true, true, false).
                            canEdit = !canEdit
                            changeRight(canEdit, canAdd, canExit)
                        }
                        1 -> {
                            canAdd = !canAdd
                            changeRight(canEdit, canAdd, canExit)
                        }
                        2 -> {
                            canExit = !canExit
                            changeRight(canEdit, canAdd, canExit)
                        }
                    }
                    1 -> when (itemIndex) {
                        // context is passed here because this inside the anonymous listener would
                        // be the listener, not the activity.
                        0 -> AppNavigator.openSpeechSetting(context, sessionId)
                        1 -> AppNavigator.openAnnouncements(context, sessionId)
                        // The upload flag is read from info at click time, so it reflects the last
                        // reload of info.
                        2 -> AppNavigator.showSpaceList(context, sessionId, info.canUpload())
                    }

                    2 -> when (itemIndex) {
                        0 -> AppNavigator.showNoneAdmins(context, sessionId)
                        // The picked member comes back through onActivityResult under
                        // REQUEST_SELECT_MEMBER.
                        1 -> AppNavigator.openSessionMemberSelectorDefault(context, sessionId, getString(R.string.session_manage_transfer), false, REQUEST_SELECT_MEMBER)
                    }
                    3 -> showConfirmDialog(getString(R.string.dismiss_session_confirm_tips),
                        object : DialogButtonClick {
                            override fun onButtonClick(id: String) {
                                // The button is identified by its label, so this must match the
                                // positive text passed to showConfirmDialog.
                                if (getString(R.string.common_ok) == id) {
                                    dismissSession()
                                }
                            }
                        }, getString(R.string.common_ok), getString(R.string.common_cancel))
                }
            }
        })

        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)

        // Runs after adapter is assigned, so the notifyDataSetChanged in refreshGroupItems reaches
        // the list.
        refreshRights()
    }

    /**
     * 修改权限设置
     */
    fun changeRight(edit: Boolean, add: Boolean, exit: Boolean) {
        var right = SessionInfo.createRight(edit, add, exit)
        // Upload is not a switch on this screen. Its part of the right value is taken from current
        // info as !info.canUpload() and merged into the three flags.
        right = SessionInfo.createRightAddUpload(right, !info.canUpload())
        YDApiClient.getModelManager().sessionModel.updateRight(sessionId, right) { stringPair -> onRightUpdateResult(stringPair) }
    }

    /**
     * 结果
     */
    private fun onRightUpdateResult(pair: Pair<Boolean, String>) {
        // On success, only info is reloaded, and the switches keep the toggled state that was
        // sent. On failure, refreshRights resets the flags from the unchanged info, which undoes
        // the tap.
        if (pair.first) {
            info = YDApiClient.getModelManager().sessionModel.findSessionInfo(sessionId)
        } else {
            showAlertDialogForOperation(getString(R.string.session_manage_change_right_error), pair.second)
            refreshRights()
        }
    }

    /**
     * 刷新权限
     */
    private fun refreshRights() {
        canEdit = info.canEdit()
        canAdd = info.canAdd()
        canExit = info.canExit()
        group = info.isGroup
        isInitiator = info.isInitiator(YDLoginModel.getGid())
        isAdmin = info.isAdmin(YDLoginModel.getGid())


        refreshGroupItems()
    }

    /**
     * 刷新视图
     */
    private fun refreshGroupItems() {
        // Rows in groups 0 and 1 are enabled only for admins, and rows in groups 2 and 3 only for
        // the initiator.
        groups[0].getButtonItem(0).isChecked = canEdit
        groups[0].getButtonItem(0).isEnabled = isAdmin
        groups[0].getButtonItem(1).isChecked = canAdd
        groups[0].getButtonItem(1).isEnabled = isAdmin
        groups[0].getButtonItem(2).isChecked = canExit
        groups[0].getButtonItem(2).isEnabled = isAdmin

        groups[1].getTextItem(0).isEnabled = isAdmin
        groups[1].getTextItem(1).isEnabled = isAdmin
        groups[1].getTextItem(2).isEnabled = isAdmin

        groups[2].getItem(0).isEnabled = isInitiator
        groups[2].getItem(1).isEnabled = isInitiator

        groups[3].getItem(0).isEnabled = isInitiator

        // adapter stays null until loadDataAndBindListeners creates it, so earlier calls only
        // update the builders.
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }

    /**
     * 解散结果
     */
    private fun onDismissResult(pair: Pair<Int?, String>) {
        dismissLoadingDialog()
        val resCode = pair.first
        // Only a non-null code of 0 counts as success. A null code or any other value shows the
        // server's message, and success adds nothing here.
        if (null == resCode || resCode != 0) {
            // 解散失败
            showAlertDialogForOperation(getString(R.string.session_manage_dismiss), pair.second)
        }
    }

    var context: SessionManageActivity = this

    /**
     * 解散群
     */
    fun dismissSession() {
        showLoadingDialog(getString(R.string.group_operate_dismissing))
        YDApiClient.getModelManager().sessionModel.dismiss(sessionId) { stringPair -> onDismissResult(stringPair) }
    }

    @NotificationHandler(name = "kExitSession")
    private fun onExitSession(sessionId: String) {
        // Notifications for other sessions are ignored.
        if (info.sessionId != sessionId) {
            return
        }
        finish()
    }

    @NotificationHandler(name = "kUpdateRightSession")
    private fun onUpdateRightExitSession() {
        // This refreshes info, then the flags and switches from it.
        info = YDApiClient.getModelManager().sessionModel.findSessionInfo(sessionId)
        refreshRights()
    }


    companion object {

        private val REQUEST_SELECT_MEMBER = 0x01

        /**
         * Public alias of the request code, checked in onActivityResult.
         */
        val requestCode = REQUEST_SELECT_MEMBER
    }

    fun transferAdmin(groupId: Long) {
        showLoadingDialog(getString(R.string.session_manage_transfereing))
        YDApiClient.getModelManager().sessionModel.updateAdmin(sessionId, groupId) { booleanStringPair -> onTransferAdminResult(booleanStringPair) }
    }

    /**
     * 移交结果
     */
    private fun onTransferAdminResult(pair: Pair<Boolean, String>) {
        dismissLoadingDialog()
        // After a successful transfer, the screen closes instead of refreshing.
        if (pair.first) {
            finish()
        } else { //处理错误提示
            showAlertDialogForOperation(getString(R.string.session_manage_transfer), pair.second)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results for the member selector are handled, and any other result is dropped.
        if (resultCode == Activity.RESULT_OK && requestCode == SessionManageActivity.Companion.requestCode) {
            if (data == null) {
                return
            }
            // A missing "gid" extra yields 0, which would still be passed to transferAdmin if
            // confirmed.
            val gid = data.getLongExtra("gid", 0)
            val name = data.getStringExtra("name")

            val dialog: Dialog = AlertDialogBuilder(this)
                .setMessage(getString(R.string.session_manage_transfer_confirm_tips, name))
                .setTitle(getString(R.string.session_manage_transfer))
                .setPositiveText(getString(R.string.common_ok))
                .setNegativeText(getString(R.string.common_cancel)).setButtonClick(object : DialogButtonClick {
                    override fun onButtonClick(id: String) {
                        if (getString(R.string.common_ok) == id) {
                            transferAdmin(gid)
                        }
                    }
                })

            // Not cancelable, so the dialog closes only through its OK or Cancel button.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    override fun initSecondaryIfOvermuch() {

    }

}
