/*
 * Shows the user's favorite departments as an org tree inside a grouped list. When started with
 * "selected", it also lets the user pick members into a bottom bar of chips and returns their
 * gids. handleIntent reads the mode and the starting gid lists. loadDataAndBindListeners builds
 * the outer list, whose only group reads departmentAdapter lazily, so the tree appears once the
 * asynchronous fetch creates it and notifies. Tree clicks go through DepartmentItemListener to the
 * add/remove methods, which keep selectedGids, the chip bar and the confirm button in step.
 * Confirm finishes with RESULT_OK and back finishes with RESULT_CANCELED, both carrying
 * SELECTED_GIDS.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIDepartmentNode
import im.xinda.youdu.sdk.item.UISimpleUserInfo
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.OrgAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.ui.widget.CustomHorizontalScrollView
import im.xinda.youdu.ui.widget.YDRecyclerView
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import app.chat.view.AppNavigator
import uikit.R

class FavoriteDepartmentActivity : BaseActivity() {
    var invite: Boolean = false
    lateinit var recyclerView: YDRecyclerView
    lateinit var bottomLl: LinearLayout
    lateinit var selectButton: ColorGradButton

    /**
     * Gids the user has picked. Only assigned in select mode, so the select-mode methods below
     * dereference it with !!. It is also handed to the tree adapter through enableSelection.
     */
    private var selectedGids: ArrayList<Long>? = null
    /**
     * Gids that count against maxSelect but are never added or removed by this screen.
     */
    private var fixedGids: ArrayList<Long>? = null

    lateinit var selectScrollView: CustomHorizontalScrollView
    private var selectButtonLabel: String = ""
    var selected: Boolean = false

    /**
     * Cap on selectedGids plus fixedGids together. The default of 80 can be replaced by the
     * "maxSelect" extra.
     */
    private var maxSelect = 80

    var departmentAdapter: OrgAdapter? = null
    var adapter: ListGroupAdapter? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_favorite_department
    }


    /**
     * In select mode the caller must supply both "selectedGids" and "fixedGids", because the casts
     * do not accept a missing extra. Outside select mode both lists stay null and the button label
     * stays empty.
     */
    override fun handleIntent(intent: Intent): Boolean {
        selected = intent.getBooleanExtra("selected", false)
        invite = intent.getBooleanExtra("invite", false)
        if (selected) {
            selectedGids = intent.getSerializableExtra("selectedGids") as ArrayList<Long>
            fixedGids = intent.getSerializableExtra("fixedGids") as ArrayList<Long>
            maxSelect = intent.getIntExtra("maxSelect", 80)
            selectButtonLabel = this.getString(R.string.common_confirm)
        }
        return false
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.navigationIcon = NavigationIcon.BACK
        setting.title = if (invite) getString(R.string.invite) else getString(R.string.favorites)
    }

    override fun findViewsId() {
        recyclerView = findViewById(R.id.dept_recyclerView)
        bottomLl = findViewById(R.id.bottom_ll)
        selectButton = findViewById(R.id.select_btn)
        selectScrollView = findViewById(R.id.select_scrollview)
    }

    override fun initSecondaryIfOvermuch() {
        loadFavoriteDepartments()
    }

    /**
     * Clears the picked gids and redraws the tree so every check mark disappears. The chips in the
     * scroll view are not touched here.
     */
    fun removeAllSelected() {
        selectedGids?.clear()
        adapter?.notifyDataSetChanged()
    }

    private fun setupSelectBar() {
        refreshSelectButton()

        // onAdd clears the whole selection. onRemove receives the id of one removed chip and drops
        // it from selectedGids.
        selectScrollView.setOnRemoveAllListener(object : CustomHorizontalScrollView.OnRemoveListener {
            override fun onAdd() {
                removeAllSelected()
                refreshSelectButton()
            }

            override fun onDepartmentRemove(o: Any?) {
                TODO("Not yet implemented")
            }

            override fun onRemove(v: Any?) {
                removeUser(v)
                refreshSelectButton()
            }
        })
        // Confirm does nothing while the bar holds no chips, in addition to refreshSelectButton
        // disabling the button at zero.
        selectButton.setOnClickListener { view ->
            if (selectScrollView.selectCount == 0) {
                return@setOnClickListener
            }
            setResultForConfirm()
        }

        showSelectedUsers()
    }

    /**
     * Rebuilds one chip per selected gid, taking each display name from the org model. Every gid
     * must resolve to a non-null name.
     */
    private fun showSelectedUsers() {
        val users = ArrayList<UISimpleUserInfo>()
        for (gid in selectedGids!!) {
            val name = UIModel.getOrgDisplayName(YDApiClient.getModelManager().orgModel.findUserInfo(gid))
            val userInfo = UISimpleUserInfo()
            userInfo.gid = gid
            userInfo.name = name!!
            users.add(userInfo)
        }
        addUserItems(users)

    }

    /**
     * Returns early if the screen is finishing, so a late fetch result builds nothing. Once
     * departmentAdapter is set, notifying the outer adapter makes its group start returning the
     * tree. root must not be null.
     */
    private fun onFavoriteDepartmentsLoaded(activity: FavoriteDepartmentActivity, root: UIDepartmentNode?) {
        if (activity.isFinishing) {
            return
        }

        activity.departmentAdapter = OrgAdapter(activity, root!!)
        activity.departmentAdapter!!.allowMemberPick = YDApiClient.getModelManager().settingModel.isHidePosition
        activity.departmentAdapter!!.eventHelper = DepartmentItemListener(activity)
        if (activity.selected) {
            activity.departmentAdapter!!.enableSelection(activity.selectedGids!!, activity.fixedGids!!, ArrayList(), activity.maxSelect)
        }
        activity.adapter?.notifyDataSetChanged()
    }

    private fun loadFavoriteDepartments() {
        val activity = this
        YDApiClient.getModelManager().collectionModel.fetchFavoriteDepartments { root ->
            onFavoriteDepartmentsLoaded(activity, root)
        }
    }

    /**
     * The single group's getChildAdapter reads departmentAdapter on every call, so the group is
     * empty until the fetch completes.
     */
    override fun loadDataAndBindListeners() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ListGroupDecoration())
        updateWaterMark()

        val groups = listOf(
                ListBuilder().setTipsPosition(0)
                        .setSelectedIndex(0)
                        .setGroupHelper(object : ChildAdapterHolder {
                            override fun getChildAdapter(): RecyclerView.Adapter<*>? {
                                return departmentAdapter
                            }
                        }))
        adapter = ListGroupAdapter(this, groups)
        recyclerView.adapter = adapter

        // The bottom bar and its listeners exist only in select mode, because setupSelectBar needs
        // selectedGids.
        bottomLl.visibility = if (selected) View.VISIBLE else View.GONE
        if (selected) {
            setupSelectBar()
        }
    }

    /**
     * Adds a department's members all at once or not at all. For example, with maxSelect 80, 70
     * selected and 5 fixed, the limit is 5. A department bringing 8 new users shows the hint with
     * "5" and adds nobody, while one bringing 5 adds all of them. A negative limit is shown as 0.
     */
    fun selectDepartmentUsers(dept: UIDepartmentNode) {
        if (dept.userSize() == 0) {
            showHint(getString(R.string.contact_empty_select_data), false)
            return
        }

        val addingUsers = ArrayList<UISimpleUserInfo>()
        // Already-selected users are skipped so they are neither counted against the limit nor
        // duplicated.
        for (user in dept.getUsers()!!) {
            if (!selectedGids!!.contains(user.gid)) {
                addingUsers.add(user)
            }
        }

        val limit = maxSelect - selectedGids!!.size - fixedGids!!.size

        if (addingUsers.size > limit) {
            showHint(getString(R.string.contact_count_exceed_limit, Math.max(0, limit).toString()), false)
            return
        }

        for (user in addingUsers) {
            selectedGids!!.add(user.gid)
        }

        addUserItems(addingUsers)
    }

    /**
     * Removes every member of the department. Removing a gid that was not selected leaves the list
     * unchanged.
     */
    fun deselectDepartmentUsers(dept: UIDepartmentNode) {
        for (user in dept.getUsers()!!) {
            selectedGids!!.remove(user.gid)
            removeUserItem(user.gid)
        }
    }


    /**
     * Refuses only when the remaining room is exactly 0, for example maxSelect 80 with 78 selected
     * and 2 fixed. A false result tells the listener to skip redrawing.
     */
    fun addUser(user: UISimpleUserInfo): Boolean {
        val limit = maxSelect - selectedGids!!.size - fixedGids!!.size
        if (limit == 0) {
            showHint(getString(R.string.contact_count_exceed_limit, Math.max(0, limit).toString()), false)
            return false
        }
        selectedGids!!.add(user.gid)
        addUserToSelectScroll(user)
        return true
    }

    /**
     * Always returns true so the listener redraws the tree.
     */
    fun removeUser(gid: Long): Boolean {
        selectedGids!!.remove(gid)
        removeUserItem(gid)
        return true
    }

    /**
     * Only an expanded department with at least one user has its users passed to the state model.
     */
    fun signExpandedDepartmentUsers(dept: UIDepartmentNode) {
        if (dept.expand) {
            if (dept.userSize() > 0) {
                YDApiClient.getModelManager().stateModel.signUsersState(dept.getUsers())
            }
        }
    }

    private fun addUserToSelectScroll(user: UISimpleUserInfo) {
        selectScrollView.addUser(user.gid, user.name)
        selectScrollView.scrollToEndDelayed()
        refreshSelectButton()
    }

    /**
     * Called when a chip is removed in the scroll view. It only updates the gid list and redraws
     * the tree; the chip bar is left alone. The chip id is converted through its string form, so
     * it must be numeric.
     */
    fun removeUser(id: Any?) {
        val gid = id.toString().toLong()
        selectedGids?.remove(gid)
        adapter?.notifyDataSetChanged()
    }

    fun removeUserItem(gid: Long) {
        selectScrollView.removeUser(gid)
        refreshSelectButton()
    }

    /**
     * The count comes from the chip bar, not selectedGids. For example, label "Confirm" with 3
     * chips gives "Confirm(3)"; with 0 chips the button is disabled and shows just the label.
     */
    private fun refreshSelectButton() {
        selectButton.isEnabled = selectScrollView.selectCount > 0
        selectButton.text = if (selectButton.isEnabled) "$selectButtonLabel(${selectScrollView.selectCount})" else "$selectButtonLabel"
    }

    /**
     * Scrolls and refreshes the button once after the whole batch rather than after each chip.
     */
    private fun addUserItems(items: ArrayList<UISimpleUserInfo>) {
        for (user in items) {
            selectScrollView.addUser(user.gid, user.name)
        }
        selectScrollView.scrollToEndDelayed()
        refreshSelectButton()
    }

    /**
     * Request code 1 matches the department picker started from the info row. A returned list
     * replaces selectedGids, and a missing extra keeps the current one. On cancel, the chips and
     * tree checks are rebuilt from the returned list. On OK, the list is passed straight back to
     * this screen's caller and the screen finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                selectedGids = (if (data != null) {
                    data.getSerializableExtra("SELECTED_GIDS")
                } else {
                    null
                }) as ArrayList<Long>? ?: selectedGids
                if (resultCode == RESULT_CANCELED) {
                    selectScrollView.reset()
                    showSelectedUsers()
                    departmentAdapter?.enableSelection(selectedGids!!, fixedGids!!, ArrayList(), maxSelect)
                } else {
                    setResultForConfirm()
                }
            }
        }
    }


    /**
     * A result is set only in select mode; otherwise the screen just finishes.
     */
    private fun setResultForBack() {
        if (selected) {
            val intent = Intent()
            intent.putExtra("SELECTED_GIDS", selectedGids)
            setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    private fun setResultForConfirm() {
        if (selected) {
            val intent = Intent()
            intent.putExtra("SELECTED_GIDS", selectedGids)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    /**
     * The back key and the toolbar home button both route through setResultForBack before the
     * default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultForBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResultForBack()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Redraws only when the notified gid matches UserActivity.getLastGid compared as strings.
     */
    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gid: String) {
        if (UserActivity.getLastGid().toString() == gid) {
            adapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORGNAME_PREFERENCE")
    internal fun onOrgNamePreference(preference: Int) {
        adapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORG_SORT_PREFERENCE")
    internal fun onOrgSortPreference() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Also called directly from loadDataAndBindListeners. The watermark shows the account display
     * name when the setting is on and is cleared with null when it is off.
     */
    @NotificationHandler(name = "NOTIFICATION_WATER_MARK_PREFERENCE")
    private fun updateWaterMark() {
        recyclerView.setWaterMarkTextAndColor(
                if (YDApiClient.getModelManager().settingModel.isOpenWaterMark) ChatViewUtils.getAccountDisplayName() else null, -1)
    }

    @NotificationHandler(name = "kStateDeptInfoNotification")
    fun onStateNotification(stateSort: Boolean, entId: Int, deptIds: List<Long>) {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Turns OrgAdapter click events into calls on the owning activity. The view's tag carries the
     * clicked department or user.
     */
    class DepartmentItemListener constructor(private val activity: FavoriteDepartmentActivity) : OrgAdapter.OrgEventHelper {

        override fun onDeptArrowClick(view: View?, position: Int, uiDepartmentNode: UIDepartmentNode) {
            activity.signExpandedDepartmentUsers(uiDepartmentNode)
        }

        /**
         * Check states 0 and 1 are acted on: 0 selects and 1 deselects. Any other state is
         * ignored.
         */
        override fun onSelectionClick(v: View?, position: Int) {
            val view = v!!
            if (view.id == R.id.item_dept_check_layout || view.id == R.id.item_dept_check_iv) {
                val dept = view.tag as UIDepartmentNode
                val state = activity.departmentAdapter?.getDeptCheckState(dept)
                if (state == 0 || state == 1) {
                    if (state == 0) {
                        activity.selectDepartmentUsers(dept)
                    } else {
                        activity.deselectDepartmentUsers(dept)
                    }
                    // Tapping the row of a collapsed department expands it through
                    // toggleDepartment. Any other case redraws the outer list.
                    if (!dept.expand && view.id == R.id.item_dept_check_layout) {
                        activity.departmentAdapter?.toggleDepartment(dept)
                    } else {
                        activity.adapter?.notifyDataSetChanged()
                    }
                }
            } else if (view.id == R.id.item_user_check_layout) {
                val user = view.tag as UISimpleUserInfo
                val state = activity.departmentAdapter?.getUserCheckState(user.gid)
                // Redraws only when the add or remove actually happened, so a refused add leaves
                // the tree unchanged.
                var process = false
                if (state == 0 || state == 1) {
                    process = if (state == 0) {
                        activity.addUser(user)
                    } else {
                        activity.removeUser(user.gid)
                    }
                }
                if (process) {
                    activity.departmentAdapter?.notifyDataSetChanged()
                }
            } else if (view.id == R.id.item_dept_info_layout) {
                val dept = view.tag as UIDepartmentNode
                AppNavigator.startDeptSelect(
                        activity, activity.selectedGids, activity.fixedGids, java.util.ArrayList(), java.util.ArrayList(),
                        1, activity.maxSelect, position, dept.deptId(), false, false)
            }
        }
    }

}
