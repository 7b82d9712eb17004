/*
 * Builds the settings screen as four groups of rows in a RecyclerView and sends each tapped row,
 * by group and position, to a navigation call or to a logout confirmation. The groups list and
 * adapter are created in loadDataAndBindListeners and are then read by the two badge refreshes
 * (device unread and phone identify), so those refreshes rely on that setup having run first.
 * Logout has two phases: doLogout clears web storage and cookies, calls the login model's logout
 * and writes the login preferences, and the onLogoutResult notification handler later dismisses
 * the loading dialog and navigates away.
 */
package im.xinda.youdu.ui.activities

import app.dialog.AlertHelper
import android.content.Intent
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.SdkBootstrap
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.NetworkConfig
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.Item
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import app.ui.list.ListBuilder
import app.chat.view.AppNavigator
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

@StabilityInferred(parameters = 0)
class SettingActivity : BaseActivity() {
    lateinit var recyclerView: RecyclerView
    var adapter: ListGroupAdapter? = null
    lateinit var groups: MutableList<ListBuilder>
    /**
     * Holds the activity itself, assigned in init, and is passed as the target of every
     * AppNavigator call in the click handler.
     */
    var context: SettingActivity

    init {
        context = this
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_setting
    }

    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycle_list)
    }

    /**
     * The label follows the setting model's sort state: true gives the department-name string,
     * false gives the position string.
     */
    val orgText: String
        get() = getString(if (YDApiClient.getModelManager().getSettingModel().getSortState()) StringRes.sort_dept_name else StringRes.sort_dept_position)

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.more_config)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    /**
     * Both refreshes index into groups and use adapter, so they need the list built by
     * loadDataAndBindListeners.
     */
    override fun initSecondaryIfOvermuch() {
        // 显示未读更多 提示
        refreshDeviceUnread()
        refreshPhoneIdentifyItem()
    }

    override fun loadDataAndBindListeners() {
        // Layout by index: group 0 has one row (account security), group 1 has two, group 2 has
        // five, and group 3 holds the exit divider. The click handler, refreshPhoneIdentifyItem
        // and DeviceUnreadTask all address rows by these positions, so inserting or reordering a
        // row shifts every one of them.
        groups = ArrayList()
        groups.add(
            ListBuilder()
                .addTextItemAt(getString(StringRes.account_security))
        )

        var builder = ListBuilder()
            .addTextItemAt(getString(StringRes.session_setting_1))
            .addTextItemAt(getString(StringRes.message_alert))
        groups.add(builder)
        builder = ListBuilder()
            .addTextItemAt(getString(StringRes.server_webapp_more_language))
            .addTextItemAt(getString(StringRes.server_set_title))
            .addTextItemAt(getString(StringRes.server_webapp_more_cache_clear))
            .addTextItemAt(
                LanguageUtil.prefixAppName(getString(StringRes.server_webapp_more_permission))
            )
            .addTextItemAt(getString(StringRes.settings_view_phone_identify))
        groups.add(builder)
        groups.add(ListBuilder().addDivider(getString(StringRes.exit_application)))

        val listAdapter = ListGroupAdapter(this, groups)
        adapter = listAdapter
        // Group and index are positions in groups. For example, group 2 index 3 opens the
        // permission web page. A pair that no branch handles does nothing, and any tap in group 3
        // opens the logout confirmation.
        listAdapter.setOnGroupItemClickListener(OnGroupItemClickListener { view, group, index ->
            when (group) {
                0 -> AppNavigator.openAccountSafety(context)
                1 -> when (index) {
                    0 -> AppNavigator.openSessionSettings(context)
                    1 -> AppNavigator.openMessageAlert(context)
                }

                2 -> when (index) {
                    0 -> AppNavigator.showLanguageList(context)
                    1 -> AppNavigator.openServerSetting(context)
                    2 -> AppNavigator.openFileCacheClear(context)
                    3 -> AppNavigator.openPermissionWeb(context)
                    4 -> AppNavigator.openPhoneIdentify(context)
                }

                3 -> showLogoutConfirm()
            }
        })

        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)
    }

    private fun refreshDeviceUnread() {
        // The result goes through onDeviceUnreadResult, which posts a task to the main executor,
        // so the row and adapter are only changed from there.
        YDApiClient.getModelManager().getOtherModel().showDeviceUnread { enabled: Boolean ->
            this.onDeviceUnreadResult(
                this,
                enabled
            )
        }
    }

    private fun onDeviceUnreadResult(activity: SettingActivity, result: Boolean) {
        TaskManager.getMainExecutor().post(DeviceUnreadTask(activity, result))
    }

    private fun refreshPhoneIdentifyItem() {
        // Row 4 of group 2 is the phone-identify entry, and its selected flag is the inverse of
        // the model value. For example, isViewPhoneIdentify() returning true leaves the row
        // unselected.
        val item = groups[2].items[4]
        item.isSelected = !YDApiClient.getModelManager().getCollectionModel().isViewPhoneIdentify()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Shows the device-unread result as the selected state of the first row of group 0 (account
     * security).
     */
    private class DeviceUnreadTask(private val activity: SettingActivity, private val result: Boolean) :
        Task() {
        override fun run() {
            val item: Item = activity.groups[0].getItem(0)
            item.isSelected = result
            activity.adapter?.notifyDataSetChanged()
        }
    }

    private fun showLogoutConfirm() {
        // The dialog is built on SdkBootstrap's current activity rather than on this one.
        val alert = AlertHelper(SdkBootstrap.getCurrentActivity())
        alert
            .setTitleText(getString(StringRes.string_tips))
            .setConfirmText(getString(StringRes.ok_exit_application))
            .setCancelText(getString(StringRes.cancel))
            .setConfirmColor(colorOf(ColorRes.text_error_color))
            .setDismissible(true)
            .setButtonClickListener(LogoutConfirmListener(alert, this))
            .show()
    }

    private class LogoutConfirmListener(
        private val alert: AlertHelper,
        private val activity: SettingActivity
    ) : DialogButtonClick {
        override fun onButtonClick(buttonName: String) {
            alert.dismiss()
            // The button is identified by comparing its label with the confirm text, so cancel or
            // any other button only dismisses the dialog.
            if (buttonName == activity.getString(StringRes.ok_exit_application)) {
                Logger.info("confirm logout")
                activity.doLogout()
            }
        }
    }

    /**
     * The loading dialog shown here stays open until the onLogoutResult handler dismisses it.
     */
    fun doLogout() {
        showLoadingDialog(getString(StringRes.logouting))
        WebStorage.getInstance().deleteAllData()
        val cookieManager = CookieManager.getInstance()
        Logger.info("removeAllCookies cookieManager.hasCookies()" + cookieManager.hasCookies())
        // This callback only logs whether the removal succeeded. The calls that follow also clear
        // session cookies, and flush writes the cookie store's current state to persistent
        // storage.
        cookieManager.removeAllCookies { value: Boolean? ->
            logCookieRemoval(
                value
            )
        }
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)
        cookieManager.flush()

        // After the login model's logout call, three login preferences are written: the state, the
        // step and the auto-login flag.
        YDLoginModel.getInstance().logout()
        AppSessionManager.getAccountModel().dataManager.getLoginPreferences().setLoginState(0)
        AppSessionManager.getAccountModel().dataManager.getLoginPreferences().setLoginStep(1)
        AppSessionManager.getAccountModel().dataManager.getLoginPreferences().setAutoLogin(0)
    }

    private fun logCookieRemoval(value: Boolean?) {
        Logger.info("removeAllCookies " + value)
    }

    /**
     * Runs when the named notification arrives, so the phone-identify row follows changes made on
     * other screens.
     */
    @NotificationHandler(name = "VIEW_PHONE_IDENTIFY_NOTIFICATION")
    internal fun onViewPhoneIdentify() {
        refreshPhoneIdentifyItem()
    }

    /**
     * Re-queries the device-unread state when the named notification arrives.
     */
    @NotificationHandler(name = "setHasEnterDeviceList")
    internal fun onSetHasEnterDeviceList() {
        refreshDeviceUnread()
    }

    @NotificationHandler(name = "onLogoutResult")
    private fun onLogout(result: Int) {
        NetworkConfig.setOnline(true)
        YDApiClient.getModelManager().getVPNModel().vpnLogout()
        dismissLoadingDialog()
        AppNavigator.logout(this)
    }
}
