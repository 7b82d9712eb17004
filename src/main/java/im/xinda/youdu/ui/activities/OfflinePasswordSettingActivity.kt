/*
 * Shows a settings screen with two list groups: an offline-password switch with a tip, and a
 * "modify offline password" item. Taps go through one group-click listener. With no stored
 * password, the switch opens the create-password screen. Otherwise it asks the model for a Boolean
 * and shows a confirm dialog. updateUI reads the stored password and syncs the switch and the
 * modify item from it. It runs on secondary init and on the kNewOfflinePassword notification.
 * Because groups is lateinit, updateUI needs loadDataAndBindListeners to have built it first.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.view.AppNavigator
import app.dialog.AlertDialogBuilder
import app.dialog.AlertHelper
import app.ui.list.ListBuilder

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick

import res.R

class OfflinePasswordSettingActivity : BaseActivity() {


    override fun getContentViewId(): Int {
        return R.layout.seclectable_list_container

    }

    override fun initSecondaryIfOvermuch() {
        updateUI()
    }

    lateinit var groups: List<ListBuilder>

    var adapter: ListGroupAdapter? =null

    lateinit var recyclerView: RecyclerView

    /**
     * Inside the anonymous listeners `this` means the listener, so this field hands them the
     * activity.
     */
    var context: OfflinePasswordSettingActivity = this

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(R.string.offline_password_setting)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun findViewsId() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    override fun loadDataAndBindListeners() {
        // Group order matters: click handling and updateUI address the switch as group 0 and the
        // modify item as group 1.
        groups = listOf(ListBuilder().addButton(getString(R.string.offline_password_switch)).setTips(getString(R.string.offline_password_tips)),
                ListBuilder().addTextItemAt(getString(R.string.modify_offline_password))
        )
        adapter =ListGroupAdapter(this, groups)
        adapter?.setOnGroupItemClickListener(object: OnGroupItemClickListener{
            override fun onGroupItemClick(view: View, groupIndex: Int, index: Int) {
                when(groupIndex){
                    0 -> {
                        // userPsw is the value cached by the last updateUI; null or empty means no
                        // offline password exists yet.
                        if(StringUtils.isEmptyOrNull(userPsw)){
                            // The switch and modify taps open the same screen, told apart only by
                            // the numbers 1 and 3.
                            AppNavigator.openCreatePassword(context, 1)
                        }else{
                            // The dialog shows from the callback, once the model answers, not
                            // during this click.
                            YDApiClient.getModelManager().otherModel.offlinePswEnable { showSwitchDialog(it) }
                        }

                    }
                    1 -> {
                        AppNavigator.openCreatePassword(context, 3)

                    }
                }
                adapter?.notifyDataSetChanged()
            }
        })
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)
    }

    /**
     * Only the false branch offers a choice; confirming there clears the stored password, while
     * true shows a single-button notice with no listener.
     */
    fun showSwitchDialog(enable:Boolean) {

        val builder: AlertDialogBuilder = AlertHelper(context)
        if(!enable) {
            builder.setTitle(getString(R.string.disable_offline_password_prompt))
                    .setPositiveButton(getString(R.string.confirm))
                    .setNegativeButton(getString(R.string.cancel))
            // confirming clears the stored offline password
            builder.setOnButtonClickListener(object : DialogButtonClick {
                override fun onButtonClick(buttonName: String) {

                    // The listener receives the button label, so it matches against the same
                    // localized confirm string set above.
                    if(getString(R.string.confirm) == buttonName){
                        YDApiClient.getModelManager().collectionModel.clearOffLinePassword()
                    }
                }
            })
            builder .show()
        }else{
            builder.setTitle(getString(R.string.offline_password_enabled_prompt))
                .setPositiveButton(getString(R.string.confirm))
            builder.setOnButtonClickListener(null)
    .show()
        }
    }

    /**
     * Stays empty until updateUI first runs, so an early tap is treated as having no password.
     */
    var userPsw:String = ""

    fun updateUI(){

        userPsw = YDApiClient.getModelManager().collectionModel.offlinePassword;
        // For example, a stored "abc" gives status true, so the switch is checked and the modify
        // item is enabled; empty or null turns both off.
        val status = !StringUtils.isEmptyOrNull(userPsw);
        groups[0].getButtonItem(0).isChecked = status;
        groups[1].getItem(0).isEnabled = status;
        adapter?.notifyDataSetChanged()
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    @NotificationHandler(name = "kNewOfflinePassword")
    private fun onNewOfflinePassword() {

        updateUI()
    }
}
