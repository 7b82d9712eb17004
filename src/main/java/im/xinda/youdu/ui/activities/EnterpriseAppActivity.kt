/*
 * Shows a grouped list of system and enterprise apps. In edit mode it also shows a leading
 * shortcut group that the user builds by tapping apps. The intent extra "editCommon" sets the mode
 * before the toolbar, menu and list groups are built. loadDataAndBindListeners creates the
 * enterprise and system adapters, then createListGroups wraps them (and, in edit mode, the
 * shortcut adapter) in ListBuilders for one ListGroupAdapter. App lists arrive from the collection
 * model's fetchApps callback through a FetchAppsTask posted to the main executor, and shortcuts
 * arrive through fetchLocalShortCuts. Each apply method replaces grid data and then redraws the
 * outer adapter.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.item.AppNotice
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDURL
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.adapter.EnterpriseAppAdapter
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.widget.CheckCanPullDownListener
import im.xinda.youdu.ui.widget.OnRefreshBeginListener
import im.xinda.youdu.ui.widget.YDRefreshLayout
import im.xinda.youdu.R.anim as AnimIds
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes
import pulltorefresh.ScrollHelper
import appgrid.AppGridInfo
import config.DeviceConfig

class EnterpriseAppActivity : BaseActivity() {

    /**
     * Carries one fetched app list to the main executor so the grids are rebuilt there.
     */
    private class FetchAppsTask(
        private val callback: TaskCallback<Boolean>?,
        private val activity: EnterpriseAppActivity,
        private val list: List<AppInfo>
    ) : Task() {
        override fun run() {
            // The callback always gets true, and it runs before the grids are rebuilt, so a
            // pull-to-refresh indicator completes first.
            callback?.onFinished(true)
            activity.applyAppInfos(list)
        }
    }

    private var refreshLayout: YDRefreshLayout? = null
    /**
     * Outer adapter holding every group. Each apply method calls notifyDataSetChanged on it after
     * changing a child adapter.
     */
    var adapter: ListGroupAdapter? = null
    var recyclerView: RecyclerView? = null
    var enterpriseAdapter: EnterpriseAppAdapter? = null
    var systemAdapter: EnterpriseAppAdapter? = null
    /**
     * Only assigned in the edit-mode branch of createListGroups, so every `!!` on it assumes
     * editCommon is true.
     */
    var shortcutAdapter: EnterpriseAppAdapter? = null
    /**
     * Set from the intent in handleIntent and read when building the title, menu, groups, grid
     * edit flags and pull-down check.
     */
    var editCommon = false

    /**
     * Appends without checking for duplicates; the item click listeners check with
     * UIModel.findAppInfo first. For example, shortcuts [A, B] plus a tap on C become [A, B, C].
     */
    private fun addShortcut(appInfo: AppInfo) {
        val list = shortcutAdapter!!.getAppGridInfos()!!
        val shortcutList = list[0].getAppInfos()
        // Copies the list, or starts an empty one when the first grid has no apps, so the grid's
        // own list is not changed before applyShortcutList replaces it.
        val arrayList: ArrayList<AppInfo> = shortcutList?.let { ArrayList(it) } ?: arrayListOf()
        arrayList.add(appInfo)
        applyShortcutList(arrayList)
    }

    private fun applyAppInfos(list: List<AppInfo>): Unit {
        // The pair's first half fills the system grid and its second half fills the enterprise
        // grid. Each adapter receives a one-element list of grids.
        val systemAndEntAppInfos = UIModel.splitToSystemAndEntAppInfos(list)
        AppGridInfo().apply {
            setTitle(getString(StringRes.system_apps))
            setAppInfos(systemAndEntAppInfos.first)
            setEditMode(editCommon)
        }.also { list ->
            systemAdapter?.setAppGridInfos(listOf(list))
        }
        AppGridInfo().apply {
            setTitle(getString(StringRes.enterprise_apps))
            setAppInfos(systemAndEntAppInfos.second)
            setEditMode(editCommon)
        }.also { list ->
            enterpriseAdapter?.setAppGridInfos(listOf(list))
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds the shortcut grid flagged as the shortcut group. The same apps are passed to both app
     * adapters as selected items, which keeps the three groups consistent.
     */
    private fun applyShortcutInfos(list: List<AppInfo>): Unit {
        shortcutAdapter?.setAppGridInfos(listOf(AppGridInfo().apply {
            setTitle(getString(StringRes.shortcut_apps))
            setAppInfos(list)
            setEditMode(editCommon)
            setShortcutGroup(true)
        }))
        enterpriseAdapter?.setSelectedItems(list)
        systemAdapter?.setSelectedItems(list)
        adapter?.notifyDataSetChanged()
    }

    private fun applyShortcutList(list: List<AppInfo>): Unit {
        // Changes the existing first grid in place instead of building a new one. This needs
        // applyShortcutInfos to have run, and the `!!` throws if shortcutAdapter is null.
        shortcutAdapter?.getAppGridInfos()!![0].setAppInfos(list)
        enterpriseAdapter?.setSelectedItems(list)
        systemAdapter?.setSelectedItems(list)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Edit mode yields three groups (shortcuts, enterprise, system); otherwise it yields two
     * (enterprise, system). The holders read the adapter fields each time getAdapter is called,
     * not when the holder is built.
     */
    private fun createListGroups(): List<ListBuilder> {
        return if (editCommon) {
            EnterpriseAppAdapter(this, null).also {
                shortcutAdapter = it
                // Tapping a shortcut removes it, after looking up the id in the current shortcut
                // list; an id with no match does nothing.
                it.setOnItemClickListener { id ->
                    val list = shortcutAdapter!!.getAppGridInfos()!!
                    val shortcutList = list[0].getAppInfos()
                    UIModel.findAppInfo(shortcutList, id)?.also { appInfo ->
                        removeShortcut(appInfo)
                    }
                }
            }.let { adapter ->
                listOf(ListBuilder().apply {
                    setGroupHelper(object : ChildAdapterHolder {
                        override fun getAdapter(): RecyclerView.Adapter<*>? = shortcutAdapter
                    })
                }
                    .apply { setTipsPosition(0) },
                    ListBuilder().apply {
                        setGroupHelper(object : ChildAdapterHolder {
                            override fun getAdapter(): RecyclerView.Adapter<*>? = enterpriseAdapter
                        })
                    },
                    ListBuilder().apply {
                        setGroupHelper(object : ChildAdapterHolder {
                            override fun getAdapter(): RecyclerView.Adapter<*>? = systemAdapter
                        })
                    }
                        .apply { setSelectedIndex(0) }
                )
            }
        } else {
            listOf(
                ListBuilder().apply {
                    setGroupHelper(object : ChildAdapterHolder {
                        override fun getAdapter(): RecyclerView.Adapter<*>? = enterpriseAdapter
                    })
                }
                    .apply { setTipsPosition(0) },
                ListBuilder().apply {
                    setGroupHelper(object : ChildAdapterHolder {
                        override fun getAdapter(): RecyclerView.Adapter<*>? = systemAdapter
                    })
                }
                    .apply { setSelectedIndex(DisplayUtils.dpToPx(this@EnterpriseAppActivity, 30f)) }
            )
        }
    }

    /**
     * force is passed to fetchApps. The result is applied at once when there is no callback, and
     * after 300 ms when a pull-to-refresh callback is waiting.
     */
    private fun loadApps(force: Boolean, callback: TaskCallback<Boolean>?): Unit {
        YDApiClient.getModelManager()
            .getCollectionModel()
            .fetchApps(force) {
                TaskManager.getMainExecutor().postDelayed(
                    FetchAppsTask(callback, this, it),
                    if (callback == null) 0L else 300L
                )
            }
    }

    private fun loadLocalShortcuts() {
        YDApiClient.getModelManager()
            .getCollectionModel()
            .fetchLocalShortCuts {
                // Shortcuts are applied only when this local fetch reports back, independent of
                // the app list load.
                this@EnterpriseAppActivity.applyShortcutInfos(it)
            }
    }

    /**
     * Works on a copy and removes the first element equal to appInfo; a null shortcut list leaves
     * everything unchanged.
     */
    private fun removeShortcut(appInfo: AppInfo) {
        shortcutAdapter!!.getAppGridInfos()!![0].getAppInfos()?.also {
            ArrayList(it).apply { remove(appInfo) }.also {
                applyShortcutList(it)
            }
        }
    }

    /**
     * Passes the current shortcut list to the model; this method does not redraw anything itself.
     */
    private fun resetShortcuts() {
        YDApiClient.getModelManager()
            .getCollectionModel()
            .resetShortcuts(shortcutAdapter?.getAppGridInfos()!![0].getAppInfos())
    }

    @NotificationHandler(name = "kNotificationAppInfoListUpdated")
    private fun onAppChange(): Unit {
        // Forced reload with no callback, so the result is applied without delay.
        loadApps(true, null)
    }

    @NotificationHandler(name = "APP_NOTICES_CHANGES")
    private fun onAppNoticeChanges(list: List<AppNotice>): Unit {
        adapter?.notifyDataSetChanged()
    }

    override fun findViewsId() {
        refreshLayout = findViewById(IdRes.refresh_layout)
        // Built in code rather than found in the layout, then placed into refreshLayout in
        // loadDataAndBindListeners.
        recyclerView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@EnterpriseAppActivity)
            setHasFixedSize(true)
            setClipChildren(false)
        }.also {
            // A zero-dp group spacing and a transparent divider, so groups are not visibly
            // separated.
            it.addItemDecoration(ListGroupDecoration(DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 0f), false).apply {
                setDividerDrawable(drawableOf(android.R.color.transparent))
            })
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation runs only in edit mode, matching the enter animation set in
        // initSecondaryIfOvermuch.
        if (editCommon) {
            overridePendingTransition(AnimIds.hold, AnimIds.exit_edit)
        }
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_enterprise_app
    }

    override fun handleIntent(intent: Intent): Boolean {
        // Missing extra means normal browsing mode.
        editCommon = intent.getBooleanExtra("editCommon", false)
        return false
    }

    override fun initSecondaryIfOvermuch() {
        // Apps load in both modes; shortcuts load only when editing.
        loadApps(true, null)
        if (editCommon) {
            loadLocalShortcuts()
            overridePendingTransition(AnimIds.enter_edit, AnimIds.hold)
        }
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(if (editCommon) StringRes.edit_shortcuts_title else StringRes.apps_title)
        setting.navigationIcon = if (editCommon) BaseActivity.NavigationIcon.CLOSE else BaseActivity.NavigationIcon.BACK
    }

    override fun loadDataAndBindListeners() {
        refreshLayout!!.apply {
            setContentView(recyclerView!!)
            onRefreshBeginListener = object : OnRefreshBeginListener {
                override fun onRefreshBegin() {
                    loadApps(true, object : TaskCallback<Boolean> {
                        override fun onFinished(success: Boolean?) {
                            // success is never null here because FetchAppsTask always passes true.
                            refreshLayout!!.completeRefresh(success!!)
                        }
                    })
                }
            }
            checkCanPullDownListener = object : CheckCanPullDownListener {
                override fun canPullDown(): Boolean {
                    // Pull-to-refresh is off while editing, and otherwise allowed only when the
                    // list can refresh from its scroll position.
                    return !editCommon && ScrollHelper.canRefresh(null, recyclerView, null)
                }
            }
        }

        EnterpriseAppAdapter(this, null).also {
            enterpriseAdapter = it
        }.setOnItemClickListener { id ->
            if (editCommon) {
                // In edit mode a tap adds the app only if its id is not already a shortcut. The
                // AppInfo comes from the collection model, and a null result is ignored.
                if (UIModel.findAppInfo(shortcutAdapter!!.getAppGridInfos()!![0].getAppInfos(), id) == null) {
                    YDApiClient.getModelManager().getCollectionModel().findAppInfo(id, false)?.also {
                        addShortcut(it)
                    }
                }
            } else {
                // Outside edit mode a tap opens the app found by id; an unknown id does nothing.
                YDApiClient.getModelManager().getCollectionModel().findAppInfo(id, false)?.also {
                    AppNavigator.openApp(this@EnterpriseAppActivity, it, null)
                }
            }
        }

        EnterpriseAppAdapter(this, null).also {
            systemAdapter = it
        }.setOnItemClickListener { id ->
            if (editCommon) {
                // Same rule as the enterprise adapter: a tap adds the app only if its id is not
                // already a shortcut.
                if (UIModel.findAppInfo(shortcutAdapter!!.getAppGridInfos()!![0].getAppInfos(), id) == null) {
                    YDApiClient.getModelManager().getCollectionModel().findAppInfo(id, false)?.also {
                        addShortcut(it)
                    }
                }
            } else {
                YDApiClient.getModelManager().getCollectionModel().findAppInfo(id, false)?.also {
                    AppNavigator.openApp(this@EnterpriseAppActivity, it, null)
                }
            }
        }

        // Must run after both app adapters exist, because createListGroups reads them, and in edit
        // mode it also creates shortcutAdapter.
        adapter = ListGroupAdapter(this, createListGroups())
        recyclerView!!.setAdapter(adapter)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (editCommon) {
            menuInflater.inflate(MenuIds.enterprise_app_edit, menu)
            // The reset item's title is set in code after inflating the edit menu.
            menu.findItem(IdRes.action_reset_shortcuts).title = getString(StringRes.reset_shortcuts_title)
        } else if (!DeviceConfig.instance.isAppMenuDisabled()) {
            menuInflater.inflate(MenuIds.enterprise_app, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            IdRes.action_reset_shortcuts -> {
                resetShortcuts()
            }
            IdRes.action_more -> {
                // The dialog has a single entry, and a click is matched against that same string
                // to open the app web page.
                val list = ArrayList<String>().apply {
                    add(getString(StringRes.app_web_page))
                }
                ListDialog(this, list).apply {
                    setItemClickListener { content ->
                        when (content) {
                            list[0] -> {
                                AppNavigator.openWebTitled(this@EnterpriseAppActivity, YDURL.Html.App.getUrl(), 0, content)
                            }
                        }
                    }
                }.show()
            }
            else -> {}
        }
        // Every item, handled or not, still goes through the superclass result.
        return super.onOptionsItemSelected(item)
    }
}
