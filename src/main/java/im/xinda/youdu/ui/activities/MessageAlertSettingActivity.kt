/*
 * Settings screen for message alerts: sound, vibration, showing message content and global silent
 * mode. The base activity's hooks supply the layout, the views and the toolbar.
 * `loadDataAndBindListeners` then reads the current values from the setting model, builds two
 * groups of switch items and attaches the adapter. Each click is mapped by group and item position
 * to an update method. That method flips the local flag, sets the item's checked state and writes
 * the value back to the model. Notification handlers apply changes made elsewhere to the same
 * items and refresh the list.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import res.R
import im.xinda.youdu.ui.adapter.items.ListButtonItem

class MessageAlertSettingActivity : BaseActivity() {

    /**
     * The order of groups, and of items within each group, is fixed by the `addButton` calls. The
     * click handler and both notification handlers index by position, so reordering items means
     * changing those indices too.
     */
    lateinit var groups: List<ListBuilder>
    /**
     * These local copies are what the toggles negate, so they must be loaded from the model before
     * any click arrives.
     */
    private var showContent: Boolean = false
    private var sound: Boolean = false
    private var vibration: Boolean = false
    private var silentMode: Boolean = false
    var adapter: ListGroupAdapter? = null
    lateinit var recyclerView: RecyclerView
    var context: MessageAlertSettingActivity = this

    override fun getContentViewId(): Int {
        return R.layout.setting_message_alert_activity
    }

    override fun findViewsId() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.title = getString(R.string.message_alert_setting_title)
        setting.navigationIcon = NavigationIcon.BACK
    }

    override fun initSecondaryIfOvermuch() {}

    /**
     * The flags are read first because each button's initial checked state is taken from them.
     */
    override fun loadDataAndBindListeners() {
        // load data
        showContent = YDApiClient.modelManager.settingModel.isNotificationShowMessageContent
        sound = YDApiClient.modelManager.settingModel.haveSound()
        vibration = YDApiClient.modelManager.settingModel.haveVibration()
        silentMode = YDApiClient.modelManager.settingModel.globalSilentMode

        // build ui
        groups = listOf(
            ListBuilder().addButton(getString(R.string.setting_sound), sound)
                .addButton(getString(R.string.setting_vibration), vibration)
                .addButton(getString(R.string.setting_show_message_content), showContent),

            ListBuilder().addButton(getString(R.string.setting_silent_mode), silentMode).setTips(getString(R.string.setting_silent_mode_tips))
        )
        adapter = ListGroupAdapter(this, groups)
        adapter?.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupPosition: Int, itemPosition: Int) {
                val item = groups[groupPosition].getButtonItem(itemPosition)
                when (groupPosition) {
                    // For example, group 0 item 1 maps to vibration. Positions outside those
                    // listed are ignored.
                    0 -> when (itemPosition) {
                        0 -> updateSound(item)
                        1 -> updateVibration(item)
                        2 -> updateShowContent(item)
                    }
                    1 -> updateSilentMode(item)
                }
            }

        })
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    /**
     * The default negates the current value, so a click toggles it, while notifications pass an
     * explicit value to set it outright. For example, if `showContent` is false, a click makes it
     * true, checks the item and sends true to the model.
     */
    fun updateShowContent(item: ListButtonItem, preference: Boolean = !showContent) {
        showContent = preference
        item.setChecked(showContent)
        YDApiClient.modelManager.settingModel.setNotificationShowMessageMode(showContent)
    }

    fun updateSilentMode(item: ListButtonItem, preference: Boolean = !silentMode) {
        silentMode = preference
        item.setChecked(silentMode)
        YDApiClient.modelManager.settingModel.globalSilentMode = silentMode
    }

    /**
     * Sound and vibration only ever toggle; there is no path that sets them to an explicit value.
     */
    fun updateSound(item: ListButtonItem) {
        sound = !sound
        item.setChecked(sound)
        YDApiClient.modelManager.settingModel.setSoundMode(sound)
    }

    fun updateVibration(item: ListButtonItem) {
        vibration = !vibration
        item.setChecked(vibration)
        YDApiClient.modelManager.settingModel.setVibrationMode(vibration)
    }

    @NotificationHandler(name = "kGlobalShowContent")
    private fun onGlobalShowContent(showContent: Boolean) {
        // Depends on `groups` having already been built by `loadDataAndBindListeners`. The
        // incoming value is also written back to the model through `updateShowContent`.
        updateShowContent(groups[0].getButtonItem(2), showContent)
        // Refreshes the whole list so the switch redraws with the new state.
        adapter?.notifyDataSetChanged()
        // The hint text is the shared format string filled with an on or off label chosen from
        // `showContent`.
        showHint(getString(R.string.setting_changed_format, if (showContent) getString(R.string.show_content_on) else getString(R.string.show_content_off)), false)
    }

    @NotificationHandler(name = "kGlobalSlient")
    private fun onGlobalSilent(silent: Boolean) {
        // Item 0 of group 1 is the silent-mode switch, and the value is applied and stored just as
        // for show-content.
        updateSilentMode(groups[1].getButtonItem(0), silent)
        adapter?.notifyDataSetChanged()
        showHint(getString(R.string.setting_changed_format, if (silent) getString(R.string.silent_mode_on) else getString(R.string.silent_mode_off)), false)
    }
}
