/*
 * Shows the account safety screen as three grouped lists: account details (enterprise number,
 * organization, mobile), a password-change entry, and the device list plus offline password
 * entries. loadDataAndBindListeners builds the groups and adapter and registers this object's
 * @NotificationHandler methods. Those handlers later rewrite item text or enabled state in the
 * shared groups and refresh the adapter. Results from background callbacks are posted to the main
 * executor as DeviceUnreadUpdateTask and MobileBindUrlTask, which reach back into groups, adapter
 * and context. Groups and items are addressed by fixed indexes, so any reordering must be matched
 * in every handler and in those tasks.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import app.ui.list.ListBuilder
import com.alibaba.fastjson.JSONArray
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.CommonConfig
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.ui.adapter.items.ListTextItem

class AccountSafetyActivity : BaseActivity() {
    lateinit var recyclerView: RecyclerView
    /**
     * Fixed order: 0 is account details (mobile at item 2), 1 is modify password, 2 is device list
     * (item 0) then offline password (item 1); handlers and tasks rely on these positions.
     */
    lateinit var groups: List<ListBuilder>
    var adapter: ListGroupAdapter? = null
    /**
     * Assigned only in onUserDetail for the signed-in user; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: UserInfo
    /**
     * Same object as this; used as the navigation context here and by MobileBindUrlTask.
     */
    var context: AccountSafetyActivity = this

    var commonConfig: CommonConfig? = null

    override fun getContentViewId(): Int = LayoutRes.activity_list

    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler_view)
    }

    /**
     * Requests the signed-in user's detail, which comes back through onUserDetail, then starts the
     * device unread query and fills the offline password text. onNewOfflinePassword indexes into
     * groups, so groups must already be assigned when this runs.
     */
    override fun initSecondaryIfOvermuch() {
        YDApiClient.getModelManager().orgModel.getUserDetail(YDLoginModel.getGid())
        commonConfig = YDApiClient.getModelManager().settingModel.modifyProfileConfig
        loadDeviceUnread()
        onNewOfflinePassword()
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.title = getString(StringRes.account_safety)
        setting.navigationIcon = NavigationIcon.BACK
    }

    override fun loadDataAndBindListeners() {
        // Without this registration, none of the @NotificationHandler methods below receive
        // notifications.
        NotificationCenter.scanHandlers(this, AccountSafetyActivity::class.java)

        // Reads the cached local record; a null mobile is shown as an empty string below.
        val userInfo = YDApiClient.getModelManager().orgModel.findUserInfo(YDLoginModel.getGid())
        Logger.info("mobile：" + userInfo.mobile)
        // init groups data
        groups = listOf(
            ListBuilder()
                .addItem(
                    ListTextItem
                        .Builder(getString(StringRes.enterprise_number))
                        .tips(YDApiClient.getModelManager().getYdAccountInfo().buin.toString())
                        .showArrow(false)
                        .build()
                )
                .addItem(
                    ListTextItem.Builder(getString(StringRes.organization)).tips(UIModel.getOrgDisplayName(userInfo))
                        .showArrow(false).build()
                )
                .addItem(
                    ListTextItem.Builder(getString(StringRes.mobile)).tips(if (userInfo.mobile != null) userInfo.mobile else "").showArrow(false)
                        .build()
                ),
            ListBuilder()
                .addTextItemAt(getString(StringRes.modify_password)),
            ListBuilder()
                .addTextItemAt(getString(StringRes.device_list))
                .addTextItemAt(getString(StringRes.offline_password))
        )

        adapter = ListGroupAdapter(this, groups)
        // Runs after the adapter exists so its notifyDataSetChanged reaches the list; the mobile
        // row is enabled only when binding is configured and turned on.
        refreshMobileBindingItem()

        adapter?.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupPos: Int, pos: Int) {
                when (groupPos) {
                    // Any row in group 0 lands here. When mobile binding is enabled, the
                    // "mobileBind" web URL is fetched and the result pair is posted to the main
                    // executor as MobileBindUrlTask. Otherwise the click does nothing.
                    0 -> YDApiClient.getModelManager().let {
                        val config = it.settingModel.mobileBindingConfig
                        if (config != null && config.isEnable) {
                            Logger.error("bind mobile is open")
                            it.collectionModel.getAppWebUrl("mobileBind", { pair ->
                                TaskManager.getMainExecutor().post(MobileBindUrlTask(pair, this@AccountSafetyActivity))
                            }, null)
                        }
                    }

                    1 -> {
                        val config = YDApiClient.getModelManager().settingModel.modifyPasswordConfig
                        // A missing config counts as allowed; only a config that is present and
                        // disabled blocks the action, showing its tip or the default disabled
                        // message when the tip is empty.
                        if (config != null && !config.isEnable()) {
                            showHint(
                                if (StringUtils.isEmptyOrNull(config.getTip())) getString(StringRes.modify_password_disabled)
                                else
                                    config.getTip(), false
                            )
                        } else {
                            AppNavigator.openModifyPassword(context)
                        }
                    }

                    // Row 0 opens the device list and row 1 the offline password screen; any other
                    // row is ignored.
                    2 -> when (pos) {
                        0 -> {
                            AppNavigator.openDeviceList(context)
                        }

                        1 -> {
                            AppNavigator.openOfflinePassword(context)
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

    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    internal fun onUserDetail(userInfo: UserInfo, customFields: JSONArray?) {
        // Notifications for other users are ignored, so only the signed-in user's detail updates
        // the screen.
        if (userInfo.gid != YDLoginModel.getGid()) {
            return
        }

        profile = userInfo

        Logger.info("mobile binding success : ${profile.mobile}")

        // Updates the mobile row so a newly bound number appears without reloading the screen;
        // null becomes empty text.
        groups[0].getTextItem(2).setText(if (profile.mobile != null) profile.mobile else "")
        adapter?.notifyDataSetChanged()
    }

    private fun refreshMobileBindingItem() {
        val config = YDApiClient.getModelManager().settingModel.mobileBindingConfig
        // The enabled flag follows the binding config each time, so disabling binding on the
        // server side greys the row on the next state change.
        if (config != null && config.isEnable) {
            groups[0].getItem(2).isEnabled = true
            adapter?.notifyDataSetChanged()
        } else {
            groups[0].getItem(2).isEnabled = false
            adapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "kMobileBindStateChange")
    private fun onMobileBindingState() {
        refreshMobileBindingItem()
    }

    private fun loadDeviceUnread() {
        // The result is posted to the main executor so the list change in DeviceUnreadUpdateTask
        // runs there.
        YDApiClient.getModelManager().otherModel.showDeviceUnread {
            postDeviceUnreadResult(this@AccountSafetyActivity, it)
        }
    }

    private fun postDeviceUnreadResult(activity: AccountSafetyActivity, hasUnread: Boolean) {
        TaskManager.getMainExecutor().post(DeviceUnreadUpdateTask(activity, hasUnread))
    }

    @NotificationHandler(name = "kNewOfflinePassword")
    private fun onNewOfflinePassword() {
        val password = YDApiClient.getModelManager().collectionModel.offlinePassword
        // Shows the not-set text when no offline password is stored (null or empty), and empty
        // text once one exists.
        groups[2].getTextItem(1)
                .setText(if (StringUtils.isEmptyOrNull(password)) getString(StringRes.not_set) else "")
        adapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kWebImpNotification")
    private fun onWebImplNotification(state: Int) {
        Logger.info("mobile binding success")
        // A state of 0 re-requests the user detail so onUserDetail can show the bound mobile; any
        // other state is only logged.
        if (state == 0) {
            YDApiClient.getModelManager().orgModel.getUserDetail(YDLoginModel.getGid())
        }
    }

    override fun handleIntent(intent: Intent?): Boolean {
        // The launching intent is not inspected by this screen.
        return false
    }

    @NotificationHandler(name = "setHasEnterDeviceList")
    internal fun onSetHasEnterDeviceList() {
        loadDeviceUnread()
    }
}
