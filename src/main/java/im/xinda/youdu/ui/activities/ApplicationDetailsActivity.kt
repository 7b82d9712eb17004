/*
 * Shows the details of an app session named by the "sessionId" intent extra, with a header
 * carrying the app's name and icon, its introduction, and controls for silence, stickiness and
 * clearing messages. handleIntent resolves the AppInfo from the session id, and
 * loadDataAndBindListeners builds two list groups whose fixed item positions the click listener
 * and initSecondaryIfOvermuch depend on. Switch clicks update the list items before the model
 * calls run, and the silent switch is corrected again in its callback. Two notification handlers
 * react to app info updates and to message deletion, but only for this activity's app and session.
 * Tapping the icon animates a head preview fragment from the icon's screen bounds to the full
 * container.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ExpressionUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.fragment.HeadPreviewFragment
import im.xinda.youdu.ui.fragment.SessionFragment
import im.xinda.youdu.ui.widget.AppHeadImageView
import im.xinda.youdu.ui.widget.SwitchView
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.ui.adapter.items.ListTextItem

class ApplicationDetailsActivity : BaseActivity() {
    companion object {
        /**
         * Notification name that onAppInfoUpdated listens on; a sender posts an AppInfo under it.
         */
        const val UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION_APPINFO"
    }

    private var groupAdapter: ListGroupAdapter? = null
    private lateinit var frameLayout: FrameLayout
    private var previewFragment: HeadPreviewFragment? = null

    /**
     * Assigned in handleIntent only when the lookup succeeds; later reads assume that succeeded.
     */
    lateinit var appInfo: AppInfo
    lateinit var sessionId: String
    lateinit var groups: List<ListBuilder>
    lateinit var recyclerView: RecyclerView

    /**
     * Lets the anonymous listeners and holders below reach the activity, since inside them this is
     * the anonymous object.
     */
    var context = this

    override fun getContentViewId() = LayoutRes.activity_application_details

    override fun findViewsId() {
        recyclerView = findViewById<RecyclerView>(IdRes.rv_application_details)
        frameLayout = findViewById<FrameLayout>(IdRes.container_application_details)
    }

    /**
     * Returns true when there is no intent, no extra, or an empty id; otherwise looks up the app
     * whose id SessionInfo.getAppId derives from the session id, and returns true only if that
     * lookup gives null, so appInfo is set whenever false is returned.
     */
    override fun handleIntent(intent: Intent?): Boolean {
        if (intent == null) {
            sessionId = ""
        } else {
            sessionId = intent.getStringExtra("sessionId") ?: ""
        }
        if (sessionId.isEmpty()) {
            return true
        }

        val info = YDApiClient.getModelManager().collectionModel.findAppInfo(SessionInfo.getAppId(sessionId), false)
        if (info != null) {
            appInfo = info
        }

        return info == null
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.app_details_title)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    /**
     * A silent session gets its title through createTextWithIcon; otherwise the plain string is
     * shown.
     */
    private fun updateTitle(isSilent: Boolean) {
        val title = getString(StringRes.app_details_title)
        var str: CharSequence = title
        if (isSilent) {
            str = ExpressionUtils.createTextWithIcon(title)
        }
        supportActionBar?.title = str
    }

    override fun initSecondaryIfOvermuch() {
        // Group 1, item 0 is the silent switch, so this needs groups to be built by
        // loadDataAndBindListeners first, or the lateinit read throws.
        updateTitle(groups[1].getButtonItem(0).isChecked)
    }

    @NotificationHandler(name = ApplicationDetailsActivity.UPDATE_NOTIFICATION)
    private fun onAppInfoUpdated(appInfo: AppInfo) {
        // Notifications for other apps are ignored, so only this screen's app replaces appInfo.
        if (appInfo.appId != this.appInfo.appId) return

        this.appInfo = appInfo
        this.groupAdapter?.notifyDataSetChanged()
    }

    override fun loadDataAndBindListeners() {
        // content
        groups = listOf(ListBuilder()
                .addItem(ListTextItem.Builder(getString(StringRes.introduction))
                        .setDescription(this.appInfo.introduction)
                        .setShowArrow(false)
                        .setShowDivider(false)
                        .build())
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun createView(): View {
                        // Inflated with no parent; the list adapter attaches the returned view.
                        val userInfoHeader = LayoutInflater.from(context).inflate(LayoutRes.list_item_user_preview, null) as LinearLayout
                        val tvName = userInfoHeader.findViewById<TextView>(IdRes.tv_user_name_at_drawer)
                        val imgIcon = userInfoHeader.findViewById<AppHeadImageView>(IdRes.img_user_icon_at_drawer)

                        tvName.text = UIModel.getTitleName(sessionId)
                        ImageLoader.getInstance().loadAppSessionIcon(imgIcon, appInfo.appId)
                        // The icon view is passed on so the preview can start from its on-screen
                        // bounds.
                        imgIcon.setOnClickListener { v: View -> showFragment(v) }

                        return userInfoHeader
                    }
                })
                .setTipsPosition(0),
                ListBuilder().addButton(getString(StringRes.silent_session), YDApiClient.getModelManager().settingModel.isSilentSession(sessionId))
                        .addButton(getString(StringRes.sticky_session), YDApiClient.getModelManager().collectionModel.isStickySession(sessionId))
                        .addItem(ListTextItem.Builder(getString(StringRes.clear_messages)).setTextColor(Color.WHITE).build()))
        groupAdapter = ListGroupAdapter(this, groups)
        groupAdapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupIndex: Int, itemIndex: Int) {
                // Only group 1 has clickable actions; header and introduction clicks do nothing.
                if (groupIndex != 1) {
                    return
                }
                when (itemIndex) {
                    0 -> {
                        // The item is set from the switch's new state right away, then corrected
                        // in the callback: pair.first is a result code, where 0 keeps pair.second,
                        // and any other code shows a hint and uses its negation. Example: the
                        // switch is turned on, the call returns code 5 with true, the hint shows
                        // 5, and the item, list and title go back to not silent.
                        var silent = (view as SwitchView).isOpened
                        groups[groupIndex].getButtonItem(itemIndex).isChecked = silent
                        YDApiClient.getModelManager().settingModel.setSilentSession(sessionId, silent) { pair ->
                            if (pair.first == 0) {
                                silent = pair.second as Boolean
                            } else {
                                showHint(getString(StringRes.operation_failed_code, pair.first.toString()), false)
                                // update
                                silent = !(pair.second as Boolean)
                            }

                            groups[groupIndex].getButtonItem(itemIndex).isChecked = silent
                            groupAdapter?.notifyDataSetChanged()
                            updateTitle(silent)
                        }
                    }
                    1 -> {
                        // Only the item state and the model call happen here; no result is
                        // checked.
                        var sticky = (view as SwitchView).isOpened
                        groups[groupIndex].getButtonItem(itemIndex).isChecked = sticky
                        // The item state is not rolled back here.
                        YDApiClient.getModelManager().collectionModel.updateStickySession(sessionId, sticky, SessionFragment.stickyTag())
                    }
                    2 -> {
                        // A one-option dialog confirms the clear; only that option's text triggers
                        // clearMessageInfo.
                        var items = ArrayList<String>()
                        items.add(getString(StringRes.confirm_clear_messages))
                        var dialog = ListDialog(context, items)
                        dialog.setItemClickListener(object : ListDialog.OnItemClickListener {
                            override fun onItemClick(item: String?) {
                                // The "/out_side" value returns before dismiss, so the dialog
                                // stays open.
                                if (item == "/out_side") {
                                    return
                                }
                                dialog.dismiss()
                                if (getString(StringRes.confirm_clear_messages).equals(item)) {
                                    YDApiClient.getModelManager().msgModel.clearMessageInfo(sessionId)
                                }
                            }
                        })
                        dialog.show()
                    }
                    else -> {
                    }
                }
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.adapter = groupAdapter
    }

    /**
     * Shows a success or failure hint for message deletion, but only for this activity's session.
     */
    @NotificationHandler(name = "DELETE_MESSAGE")
    private fun onDeleteMessageInfo(result: Boolean, sessionId: String) {
        if (this.sessionId != sessionId) return
        showHint(getString(if (result) StringRes.delete_succeeded else StringRes.delete_failed), true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // While the preview is animating, back closes it and consumes the key instead of leaving
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && (previewFragment?.isAnimating() == true)) {
            previewFragment?.closePreview(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun getAdapter(): ListGroupAdapter? {
        return groupAdapter
    }

    fun setAdapter(bind: ListGroupAdapter?) {
        groupAdapter = bind
    }

    fun getFragment(): HeadPreviewFragment? {
        return previewFragment
    }

    fun setFragment(bind: HeadPreviewFragment?) {
        previewFragment = bind
    }

    /**
     * Reuses the held fragment, else one found by tag in the fragment manager, and only then adds
     * a new one to the container with commitAllowingStateLoss.
     */
    fun showFragment(v: View) {
        if (previewFragment == null) {
            previewFragment = supportFragmentManager.findFragmentByTag("ApplicationDetailActivity-HeadPreviewFragment") as HeadPreviewFragment?
            if (previewFragment == null) {
                previewFragment = HeadPreviewFragment()
                context.supportFragmentManager
                        .beginTransaction()
                        .add(IdRes.container_application_details, previewFragment!!, "ApplicationDetailActivity-HeadPreviewFragment")
                        .commitAllowingStateLoss()
            }
        }

        if (previewFragment != null) {
            previewFragment!!.isAnimating()
            previewFragment?.useAppId(appInfo.appId)
            var locations = IntArray(2)
            v.getLocationOnScreen(locations)
            // The start rect converts the icon's screen position into container coordinates by
            // subtracting the status bar height. Example: an icon at (40, 300) sized 100x100 with
            // a 60 px status bar gives Rect(40, 240, 140, 340), which grows to the whole
            // frameLayout.
            val top = locations[1] - DisplayUtils.getStatusBarHeight(context)
            var startRect = Rect(locations[0], top,
                    locations[0] + v.width,
                    top + v.height)
            var endRect = Rect(0, 0, frameLayout.width, frameLayout.height)
            previewFragment?.showFrom(startRect, endRect)
        }
    }
}
