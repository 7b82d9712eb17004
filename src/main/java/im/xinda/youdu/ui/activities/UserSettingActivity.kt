/*
 * Shows a settings screen for one user, identified by the gid intent extra, with two switches: one
 * marks the user as a frequent contact and one turns on online notices. Toggling a switch updates
 * its list item right away and then calls the SDK, and results come back later through the
 * NotificationHandler methods. A frequent-contact result is handled by a task posted 100 ms later
 * on the main executor, which re-reads the real state through stateCallback when the request
 * failed. An online-notice failure is corrected directly in onUserOnlineListChanged. Both paths
 * index groups, so they depend on loadDataAndBindListeners having built it first.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.widget.SwitchView
import app.ui.list.ListBuilder
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class UserSettingActivity : BaseActivity() {

    /**
     * User id read from the intent; it stays 0 when the extra is absent.
     */
    var gid: Long = 0
    var context: UserSettingActivity = this
    var adapter: ListGroupAdapter? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Index 0 holds the frequent-contact switch and index 1 the online-notice switch, one button
     * each, and every handler here addresses items by these fixed positions.
     */
    lateinit var groups: List<ListBuilder>

    @NotificationHandler(name = "kUserOnlineListChanged")
    private fun onUserOnlineListChanged(gid: Long, status: Boolean) {
        // Only failures for this screen's user are handled; a true status needs no change because
        // the switch already shows the new state.
        if(this.gid == gid && !status) {
            // Re-reads the model so the switch matches what actually took effect. If the user
            // turned notices on and the add failed, status comes back false and the hint names the
            // add operation; a failed removal leaves status true and the hint names the removal.
            val status = YDApiClient.getModelManager().monitorModel.isOnlineNoticeUser(gid)
            groups[1].getButtonItem(0).isChecked = status
            adapter?.notifyDataSetChanged()
            showHint(getString(StringRes.operation_failed_format, getString(if (!status) StringRes.add_online_notice else StringRes.remove_online_notice)), false)
        }
    }

    /**
     * Resets the frequent-contact switch from UIModel, undoing the toggle shown before a failed
     * request.
     */
    fun stateCallback() {
        groups[0].getButtonItem(0).isChecked = UIModel.isFreqUser(gid)
        adapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "ADD_FREQ_USER_RESULT")
    fun addFreqUserCallback(gid: Long, status: Boolean) {
        if (!status) {
            showHint(getString(StringRes.operation_failed_format, getString(StringRes.add_freq_user)), false)
        }
        // The follow-up runs 100 ms later on the main executor; on success it only refreshes the
        // list, and on failure it restores the real state.
        TaskManager.getMainExecutor().postDelayed(FreqUserAddResultTask(status, this), 100)
    }

    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    fun removeFreqUserCallback(gid: Long, status: Boolean) {
        if (!status) {
            showHint(getString(StringRes.operation_failed_format, getString(StringRes.remove_freq_user)), false)
        }
        // Same flow as the add result: the hint appears first, then the delayed task refreshes or
        // restores the switch.
        TaskManager.getMainExecutor().postDelayed(FreqUserRemoveResultTask(status, this), 100)
    }

    override fun initSecondaryIfOvermuch() {

    }

    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler_view)
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_user_setting
    }

    override fun handleIntent(intent: Intent): Boolean {
        gid = intent.getLongExtra("gid", 0)
        // Returns true only when the extra is missing or zero; any real id returns false.
        return gid == 0L
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.user_setting_title)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun loadDataAndBindListeners() {
        groups = listOf(ListBuilder()
                .addButton(getString(StringRes.freq_user), DrawableRes.ic_freq_user, UIModel.isFreqUser(gid))
                .setTips(getString(StringRes.freq_user_tips)),
                ListBuilder()
                .addButton(getString(StringRes.online_notice), DrawableRes.ic_online_notice,
                        YDApiClient.getModelManager().monitorModel.isOnlineNoticeUser(gid))
                        .setTips(getString(StringRes.online_notice_tips)))
        adapter = ListGroupAdapter(this, groups)
        adapter?.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, group: Int, position: Int) {
                when (group) {
                    0 -> {
                        // The switch has already flipped, so its state is copied into the item
                        // before the SDK call, and groups holds the user's choice while the result
                        // is pending.
                        val status = (view as SwitchView).isOpened
                        groups[group].getButtonItem(position).isChecked = status
                        if (status) {
                            YDApiClient.getModelManager().collectionModel.addFreqUser(gid)
                        } else {
                            YDApiClient.getModelManager().collectionModel.removeUsers(gid)
                        }
                    }
                    1 -> {
                        // Same pattern as group 0, but for the online-notice switch and the
                        // monitor model.
                        val status = (view as SwitchView).isOpened
                        groups[group].getButtonItem(position).isChecked = status
                        if (status) {
                            YDApiClient.getModelManager().monitorModel.addMemberForOnline(gid)
                        } else {
                            YDApiClient.getModelManager().monitorModel.removeMemberForOnline(gid)
                        }
                    }
                }
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.adapter = adapter
    }

    /**
     * Keeps a strong reference to the activity until it runs. It only refreshes on success and
     * calls stateCallback on failure.
     */
    private class FreqUserAddResultTask(private val result: Boolean, private val activity: UserSettingActivity) : Task() {
        override fun run() {
            if (result) {
                activity.adapter?.notifyDataSetChanged()
            } else {
                activity.stateCallback()
            }
        }
    }

    private class FreqUserRemoveResultTask(private val result: Boolean, private val activity: UserSettingActivity) : Task() {
        override fun run() {
            if (result) {
                activity.adapter?.notifyDataSetChanged()
            } else {
                activity.stateCallback()
            }
        }
    }

}
