package im.xinda.youdu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.userlist.UserItemHolder

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.Utils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.MainActivity
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration

import app.model.ChatItem
import im.xinda.youdu.ui.adapter.items.ListTextItem

import uikit.R

import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener

import app.chat.IntentNavigator

class MineFragment : Fragment() {
    lateinit var recyclerView: RecyclerView
    var listAdapter: ListGroupAdapter? = null
        private set
    lateinit var groups: List<ListBuilder>
    lateinit var viewHolder: UserItemHolder

    init {
        // Required for onCreateOptionsMenu to run, which is where the toolbar title is set.
        setHasOptionsMenu(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NotificationCenter.scanHandlers(this)
        val group = inflater.inflate(R.layout.fragment_mine, null)
        recyclerView = group.findViewById(R.id.fragment_mine_recyclerview)
        // One header holder is kept per view; the first group's createView returns its root view
        // rather than inflating a new one.
        viewHolder = UserItemHolder.create(1, context!!)
        viewHolder.setClickListener { v ->
            if (v.id == R.id.user_content_layout) {
                IntentNavigator.openProfile(activity)
            } else {
                IntentNavigator.openSignatureModify(context, UIModel.getSignature(YDLoginModel.getGid()))
            }
        }
        // Group indices are relied on elsewhere. The click handler maps indices 0–3. Group 0's
        // first item carries the device-unread flag in isSelected, and so does group 3's first item
        // the upgrade flag. Reordering these groups breaks all of that.
        groups = listOf(
            ListBuilder().addItem(ListTextItem.Builder(getString(R.string.setting)).setIcon(R.drawable.mine_setting).build()).setGroupHelper(object : ChildAdapterHolder {
                override fun createView(): View? {
                    val ui = ChatItem(YDLoginModel.getGid(), true, true)
                    viewHolder.bind(ui)
                    return viewHolder.getItemView()
                }
            }).setTipsPosition(0),
            ListBuilder().addItem(ListTextItem.Builder(getString(R.string.scan_it)).setIcon(R.drawable.mine_scan).build()),
            ListBuilder().addItem(ListTextItem.Builder(getString(R.string.favorit)).setIcon(R.drawable.mine_favorite).build())
                .addItem(ListTextItem.Builder(getString(R.string.file)).setIcon(R.drawable.mine_file).build()),
            ListBuilder().addItem(ListTextItem.Builder(getString(R.string.about)).setIcon(R.drawable.mine_about).build()))
        listAdapter = ListGroupAdapter(activity!!, groups)
        listAdapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupPosition: Int, childPosition: Int) {
                // groupPosition indexes the groups list. Only group 2 has two children: 0 opens
                // collections and 1 opens files.
                when (groupPosition) {
                    0 -> IntentNavigator.openSettings(activity)
                    1 -> (activity as MainActivity).scanQrCode()
                    2 -> if (childPosition == 0) {
                        IntentNavigator.openCollections(activity)
                    } else {
                        IntentNavigator.openFileBrowser(activity, getString(R.string.file), -1, false, 3, 1)
                    }
                    3 -> IntentNavigator.openAbout(activity)
                }
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(listAdapter)
        refreshUpgradeState()
        loadDeviceUnread()
        return group
    }

    private fun loadDeviceUnread() {
        YDApiClient.getModelManager().otherModel.showDeviceUnread { unread ->
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    var hasUnread = unread
                    // The dot also shows when no device unread is reported but the phone identify
                    // has not been viewed yet.
                    if (!hasUnread) {
                        hasUnread = !YDApiClient.getModelManager().collectionModel.isViewPhoneIdentify
                    }
                    groups[0].getItem(0).isSelected = hasUnread
                    listAdapter?.notifyDataSetChanged()
                    updateMainUnread()
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        (activity as BaseActivity).setToolbar(getString(R.string.me), BaseActivity.NavigationIcon.NONE)
        // Only redraws the list so the connection state shown reflects the current value.
        onConnectStateChange()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NotificationCenter.clearHandlers(this)
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    internal fun onAvatarChanged(gid: String) {
        // Both handlers share the same notification name, so this delegate and the method it calls
        // can each run for one event.
        onNewUserAvatarDownloaded(gid)
    }

    @NotificationHandler(name = "NOTIFICATION_MY_INFO_CHANGED")
    private fun onMyInfoChanged() {
        listAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gid: String) {
        // The login gid is turned into text for the comparison; for example, gid 1001 matches
        // "1001".
        if (gid == "" + YDLoginModel.getGid()) {
            listAdapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "kOrgSyncFinished")
    private fun onOrgSynComplete(success: Boolean, finished: Boolean) {
        listAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kConnectStateChangeNotification")
    private fun onConnectStateChange() {
        listAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kLoginSuccNotification")
    private fun onRelogin(gid: Long?) {
        listAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORGNAME_PREFERENCE")
    internal fun onOrgNamePreferenceChange(preference: Int) {
        listAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "setHasEnterDeviceList")
    internal fun onSetHasEnterDeviceList() {
        loadDeviceUnread()
    }

    @NotificationHandler(name = "kGetEnterpriseName")
    private fun resetTitle(title: String) {
        listAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private fun didFetchUpgradeInfo(info: UpgradeInfo, success: Boolean) {
        refreshUpgradeState()
    }

    @NotificationHandler(name = "VIEW_PHONE_IDENTIFY_NOTIFICATION")
    internal fun onViewPhoneIdentify() {
        loadDeviceUnread()
    }

    private fun refreshUpgradeState() {
        val activity = activity ?: return
        val info = YDApiClient.getModelManager().upgradeModel.upgradeInfo
        // True only when upgrade info exists and is not the latest version. A null info always
        // clears the flag.
        groups[3].getItem(0).isSelected = !(info == null || Utils.isLatestVersion(activity, info))
        listAdapter?.notifyDataSetChanged()
        updateMainUnread()
    }

    private fun updateMainUnread() {
        val activity = activity
        if (activity is MainActivity) {
            // Either flag sets the main unread marker to 1; clearing both resets it to 0. This
            // check runs after each flag update so the two views stay in step.
            if (groups[0].getItem(0).isSelected || groups[3].getItem(0).isSelected) {
                activity.setUnread(4, 1)
            } else {
                activity.setUnread(4, 0)
            }
        }
    }
}
