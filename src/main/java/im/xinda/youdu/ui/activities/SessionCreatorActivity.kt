/*
 * Collects a set of contacts, and optionally departments, for a conversation or for the activity
 * that started this one, and then either returns that set or asks the session model to create a
 * conversation. Picks arrive from the embedded OrgFragment, from the search fragment through the
 * SelectHelper callbacks, and from the department and favourite selector screens through
 * onActivityResult. Every add or remove path updates selectedGids, the horizontal strip and the
 * OrgFragment together, then calls updateButton. handleIntent must set type before findViewsId
 * reads it. Conversation creation finishes asynchronously in the two notification handlers, which
 * call finishWithSession.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import im.xinda.youdu.sdk.datastructure.searchresult.SearchContactItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchItem
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIDepartmentInfo
import im.xinda.youdu.sdk.item.UISimpleUserInfo
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.fragment.OrgFragment
import im.xinda.youdu.ui.fragment.SearchMoreFragment
import im.xinda.youdu.ui.helper.SelectHelper
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.ui.widget.CustomHorizontalScrollView
import k3.R
import kotlin.Pair
import kotlin.math.max
import app.chat.view.AppNavigator

class SessionCreatorActivity : BaseActivity(), View.OnClickListener,
    SelectHelper<SearchItem>, OrgFragment.SelectListener {

    private lateinit var selectButton: ColorGradButton
    private lateinit var selectScrollView: CustomHorizontalScrollView
    private lateinit var headerView: View
    private lateinit var searchFl: FrameLayout
    /**
     * When true, finish() skips the slide-down close animation, because the screen is being left
     * with a result or is handing over to another screen.
     */
    private var finishedWithResult = false
    private var searchMoreFragment: SearchMoreFragment? = null
    var orgFragment: OrgFragment? = null
    private var deptOnly = false
    var deptAdd = false
    var deptId: Long = 0
    /**
     * enId, deptId and deptOnly are only passed to OrgFragment as its arguments in
     * loadDataAndBindListeners.
     */
    private var enId = 0
    private lateinit var searchButtonView: LinearLayout
    private var menuSearchView: Menu? = null
    private var type = 0
    var title: String? = null
    private var maxSelect = 0
    /**
     * Gids the user picked; they can be removed again, unlike fixGids.
     */
    private var selectedGids = ArrayList<Long>()
    /**
     * Mixed ids returned by the department selector: "entId_deptId" for departments, and plain
     * gids for users.
     */
    private var selectedDeptAndUserIds = ArrayList<String>()
    /**
     * Gids that are always part of the selection and shown as fixed; handleIntent always adds the
     * current user here, so this list also counts against maxSelect.
     */
    private var fixGids = ArrayList<Long>()
    val kDeptId = "kDeptId"
    val kEntId = "kEntId"
    val kDeptOnly = "deptOnly"
    val AT_DEPT = 1
    private var canCreateGroup = true

    private fun finishWithDeptAndUserIds() {
        val intent = Intent()
        // The extra is null when orgFragment has not been created.
        intent.putExtra(
            SELECTED_DEPTANDUSERIDS, orgFragment?.getSelectedDepartmentIds()
        )
        setResult(RESULT_OK, intent)
        // Only SELECT_SESSION suppresses the close animation; the other modes still play the
        // slide-down animation.
        if (type == SELECT_SESSION) {
            finishedWithResult = true
        }
        finish()
    }

    private fun finishWithGids() {
        val intent = Intent()
        intent.putExtra(
            SELECTED_GIDS, selectedGids
        )
        setResult(RESULT_OK, intent)
        if (type == SELECT_SESSION) {
            finishedWithResult = true
        }
        finish()
    }


    private fun createGroupConversation() {
        // Merges the fixed and the picked members, then drops the current user once. For example,
        // fixed [me] plus picked [a, b] gives [a, b], which counts as a group and needs
        // canCreateGroup, while a single remaining member passes without that check.
        val allSelectedGids = ArrayList<Long>(fixGids.size + selectedGids.size)
        allSelectedGids.addAll(fixGids)
        allSelectedGids.addAll(selectedGids)
        allSelectedGids.remove(YDLoginModel.getGid())
        if (allSelectedGids.size >= 2 && !canCreateGroup) {
            showHint(
                "没有权限创建群/讨论组，请联系管理员！",
                false
            )
            return
        }
        // The outcome is delivered later to onCreateSingleSessionSuccess or
        // onCreateMultipleSessionSuccess, not returned here.
        YDApiClient.getModelManager().sessionModel.createConversation(allSelectedGids)
    }

    private fun finishWithSession(sessionId: String?) {
        // Return the session to the caller instead of opening it
        if (type == CREATE_SESSION_AND_BACK) {
            val intent = Intent()
            intent.putExtra("sessionId", sessionId)
            setResult(RESULT_OK, intent)
            finish()
            return
        }
        // Other modes open the new conversation, and the flag suppresses the close animation
        // during that transition.
        AppNavigator.gotoSession(this, sessionId)
        finishedWithResult = true
        finish()
    }

    private fun showSearchMore() {
        // Reuses a fragment already registered under the tag, for example after the activity is
        // recreated, so that a second copy is not added.
        if (searchMoreFragment == null) {
            val existing = supportFragmentManager.findFragmentByTag("SessionCreator-SearchMoreFragment")
            if (existing != null && existing is SearchMoreFragment) {
                searchMoreFragment = existing
            }
            if (searchMoreFragment == null) {
                searchMoreFragment = SearchMoreFragment()
                supportFragmentManager.beginTransaction().add(
                    R.id.fragmentContainer,
                    searchMoreFragment!!, "SessionCreator-SearchMoreFragment"
                ).commitAllowingStateLoss()
                // The commit is scheduled rather than run at once, so setting the arguments right
                // after it still comes before the fragment is attached.
                val bundle = Bundle()
                bundle.putString("searchType", "1.result_contacts")
                searchMoreFragment!!.arguments = bundle
            }
        }
        searchButtonView.visibility = View.GONE
        searchFl.visibility = View.VISIBLE
    }

    private fun onSearchFocusChanged(activity: SessionCreatorActivity, view: View, b: Boolean) {
        // Hides the keyboard only when the search field loses focus.
        if (!b) {
            DisplayUtils.hideKeyboard(activity, view)
        }
    }

    /**
     * Rebuilds the strip from the lists after a selector screen has returned; the caller resets
     * the strip first.
     */
    private fun loadSelectedItems() {
        if (deptAdd) {
            for (item in selectedDeptAndUserIds) {
                // Entries of the form "entId_deptId" are departments, the others user gids
                if (item.indexOf("_") != -1) {
                    val sp = item.split("_")
                    val entId = sp[0].toInt()
                    val deptId = java.lang.Long.parseLong(sp[1])
                    val deptModel = YDApiClient.getModelManager().orgModel.getUIDepartmentInfoFromMem(entId, deptId)
                    addDeptItem(deptModel!!)
                } else {
                    val gid = item.toLong()
                    val uiUserInfo = YDApiClient.getModelManager().orgModel.findUserInfo(gid)
                    val deptName = UIModel.getOrgDisplayName(uiUserInfo)
                    val simpleInfo = UISimpleUserInfo()
                    simpleInfo.gid = gid
                    simpleInfo.name = deptName!!
                    // This goes through addUserItem, so the maxSelect limit applies and a user
                    // over the limit is rejected with a hint.
                    addUserItem(simpleInfo)
                }
            }
        } else {
            val simpleUserInfos = ArrayList<UISimpleUserInfo>()
            for (gid in selectedGids) {
                val uiUserInfo = YDApiClient.getModelManager().orgModel.findUserInfo(gid)
                val deptName = UIModel.getOrgDisplayName(uiUserInfo)
                val simpleInfo = UISimpleUserInfo()
                simpleInfo.gid = gid
                simpleInfo.name = deptName!!
                simpleUserInfos.add(simpleInfo)
            }

            // The batch path adds every gid without checking maxSelect.
            addUserItems(simpleUserInfos)
        }
    }

    private val isCreateType: Boolean
        get() = type == CREATE_SESSION || type == CREATE_SESSION_AND_BACK


    @NotificationHandler(name = "kHOTLISTNOTIFICATION")
    private fun onHotUserList(userInfos: ArrayList<UISimpleUserInfo>) {
        val gids = ArrayList<Long>()
        for (info in userInfos) {
            gids.add(info.gid)
        }
        // Subscribes, under this activity's tag, to the online state of the users in the hot list.
        YDApiClient.getModelManager().stateModel.signUserListStateForActivity(tag, gids
        ) {
            handleSignResult(
                it
            )
        }
    }

    private fun handleSignResult(b: Boolean?) {

    }

    private fun updateButton() {
        // selectCount counts every entry in the strip, departments included. For example, with
        // three entries the button reads "OK(3)" with the localized text.
        if (selectScrollView.selectCount > 0) {
            selectButton.isEnabled = true
            val countText = StringBuilder(getString(R.string.ok)).append(
                "("
            ).append(selectScrollView.selectCount).append(")").toString()
            selectButton.text = countText
        } else {
            selectButton.isEnabled = false
            selectButton.text = getString(R.string.ok)
        }
        if (orgFragment != null) {
            // Keeps the tree's check marks in step with selectedGids after every change.
            orgFragment!!.refreshSelectedGids(selectedGids)
        }
    }

    override fun addDeptItem(uiDepartmentInfo: UIDepartmentInfo) {
        selectScrollView.addDepartment(uiDepartmentInfo)
        selectScrollView.scrollToEndDelayed()
        updateButton()
    }

    override fun addDeptNodeItem(rootDepartmentInfo: Pair<Int, Any>) {
    }

    override fun addUserItem(uiSimpleUserInfo: UISimpleUserInfo): Boolean {
        // The limit counts both the picked and the fixed members. For example, with maxSelect 50,
        // 1 fixed and 49 picked, remainCount is 0 and the add is refused; the hint then always
        // shows 0.
        val remainCount = maxSelect - selectedGids.size - fixGids.size
        if (remainCount <= 0) {
            showHint(
                getString(R.string.select_limit_hint, max(0, remainCount).toString()), false
            )
            return false
        }
        // A gid that is already picked is not added to the list twice, but it is still passed to
        // the strip.
        if (!selectedGids.contains(uiSimpleUserInfo.gid)) {
            selectedGids.add(uiSimpleUserInfo.gid)
        }
        selectScrollView.addUser(uiSimpleUserInfo.gid, uiSimpleUserInfo.name)
        selectScrollView.scrollToEndDelayed()
        if (deptAdd) {
            // In deptAdd mode the user is also recorded in the fragment's mixed id list, as a
            // plain gid string.
            orgFragment?.addDeptStringId(uiSimpleUserInfo.gid.toString() + "")
        }
        updateButton()
        return true
    }

    override fun addUserItems(uiSimpleUserInfos: ArrayList<UISimpleUserInfo>) {
        for (info in uiSimpleUserInfos) {
            selectScrollView.addUser(info.gid, info.name)
            if (!selectedGids.contains(info.gid)) {
                selectedGids.add(info.gid)
            }
        }
        selectScrollView.scrollToEndDelayed()
        updateButton()
    }

    override fun findViewsId() {
        selectButton = findViewById(R.id.createButton)
        selectScrollView = findViewById(R.id.selectScrollView)
        searchFl = findViewById(R.id.fragmentContainer)
        headerView = findViewById(R.id.createHeader)
        headerView.findViewById<View>(R.id.selectDept).setOnClickListener(this)
        headerView.findViewById<View>(R.id.selectGroup).setOnClickListener(this)
        searchButtonView = findViewById(R.id.searchButton)
        searchButtonView.findViewById<View>(R.id.clickearch).setOnClickListener(this)
        // The user-only mode hides the third header entry and its label, so that entry gets no
        // click listener.
        if (type == SELECT_ONLY_USER) {
            headerView.findViewById<View>(R.id.selectRedbag).visibility = View.GONE
            headerView.findViewById<View>(R.id.label2).visibility = View.GONE
        } else {
            headerView.findViewById<View>(R.id.selectRedbag).setOnClickListener(this)
        }
    }

    override fun finish() {
        super.finish()
        if (finishedWithResult) {
            return
        }
        // The slide-down animation pairs with the slide-up animation started in
        // initSecondaryIfOvermuch.
        overridePendingTransition(R.anim.none, R.anim.up2down)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_sessioncreator
    }

    override fun handleIntent(intent: Intent): Boolean {
        type = intent.getIntExtra("type", CREATE_SESSION)
        deptAdd = intent.getBooleanExtra("deptAdd", false)
        title = intent.getStringExtra("title")
        // The fixed gids are read from getIntent(), while the other values are read from the
        // intent parameter.
        val fixGids = getIntent().getSerializableExtra(FIX_GIDS) as ArrayList<Long>?
        if (fixGids != null) {
            this.fixGids.addAll(fixGids)
        }
        // The current user is always fixed, so contain() reports them as Fix and they take one
        // slot of maxSelect.
        if (!this.fixGids.contains(YDLoginModel.getGid())) {
            this.fixGids.add(YDLoginModel.getGid())
        }
        maxSelect = getIntent().getIntExtra("maxSelect", DisplayUtils.getConfigLimit())
        // Group creation is allowed only when the configured flag equals exactly 1.
        canCreateGroup = DisplayUtils.getConfigEnabledFlag() == 1
        return false
    }

    override fun initSecondaryIfOvermuch() {
        YDApiClient.getModelManager().selectModel.getRecommendedUserList()
        // The slide-up open animation is paired with the close animation in finish().
        overridePendingTransition(R.anim.down2up, R.anim.none)
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.let {
            it.title = title ?: getString(R.string.create_session)
            it.navigationIcon = BaseActivity.NavigationIcon.CLOSE
        }
    }

    override fun loadDataAndBindListeners() {
        orgFragment = OrgFragment()
        orgFragment!!.setSelectListener(this)
        val bundle = Bundle()
        bundle.putInt(kEntId, enId)
        bundle.putLong(kDeptId, deptId)
        bundle.putBoolean(kDeptOnly, deptOnly)
        bundle.putBoolean("deptAdd", deptAdd)
        orgFragment!!.setArguments(bundle)
        supportFragmentManager.beginTransaction().add(
            R.id.listContainer, orgFragment!!
        ).commitAllowingStateLoss()
        // Passes copies, so later changes to this activity's lists do not change the fragment's
        // selection state.
        orgFragment!!.setSelection(
            ArrayList(selectedGids),
            ArrayList(fixGids), ArrayList(), maxSelect
        )


        selectButton.setOnClickListener(this)
        selectScrollView.setOnRemoveAllListener(object : CustomHorizontalScrollView.OnRemoveListener {
            // Called when the strip clears everything: the picked gids are cleared and the search
            // results are redrawn so that their check marks drop.
            override fun onAdd() {
                removeAllSelected()
                if (searchMoreFragment != null) {
                    searchMoreFragment!!.refreshAdapter()
                }
                updateButton()
            }

            // data is the strip tag of the department, in the "entId_deptId" form.
            override fun onDepartmentRemove(data: Any?) {
                removeDeptNodeItemByID(data)
                updateButton()
            }

            // param is the removed user's gid; the strip has already dropped its own entry.
            override fun onRemove(param: Any?) {
                removeUser(param)
                if (searchMoreFragment != null) {
                    searchMoreFragment!!.refreshAdapter()
                }
                updateButton()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled sub-screen that returns no data leaves the current selection untouched.
        if (data == null) {
            return
        }
        if (requestCode == CREATE_SESSION_AND_BACK && resultCode == RESULT_OK) {
            // In SELECT_SESSION mode the returned data is passed through unchanged to this
            // activity's caller.
            if (type == SELECT_SESSION) {
                setResult(RESULT_OK, data)
                finishedWithResult = true
                finish()
            } else finishWithSession(data.getStringExtra("sessionId"))
        } else if (requestCode == SELECT_SESSION || requestCode == SELECT_ONLY_USER) {
            val gids = data.getSerializableExtra(SELECTED_GIDS)
            // The returned lists replace the current selection entirely instead of being merged
            // into it. The casts expect both extras to be present.
            selectedGids = gids as ArrayList<Long>
            val deptAndUserIds = data.getSerializableExtra(SELECTED_DEPTANDUSERIDS)
            selectedDeptAndUserIds = deptAndUserIds as ArrayList<String>
            if (orgFragment != null) {
                orgFragment?.setSelectedDepartmentIds(selectedDeptAndUserIds)
            }
            selectScrollView.reset()
            loadSelectedItems()
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the confirm button is clicked, so the merged selection is finished
                // or created at once according to the current mode.
                selectButton.performClick()
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.selectDept) {
            AppNavigator.openDeptSelectorSimple(this, selectedGids, fixGids, title ?: "", maxSelect, SELECT_SESSION)
        } else if (v.id == R.id.selectGroup) {
            AppNavigator.openFavoriteDept(this, selectedGids, fixGids, maxSelect, SELECT_ONLY_USER)
        } else if (v.id == R.id.selectRedbag) {
            AppNavigator.openAllSessions(this, AT_SESSION)
        } else if (v.id == R.id.createButton) {
            // The mode decides what confirm does: in deptAdd mode it returns the mixed ids, in the
            // select modes it returns gids, and in the create modes it starts conversation
            // creation.
            if (deptAdd) {
                finishWithDeptAndUserIds()
            } else if (!isCreateType) {
                finishWithGids()
            } else {
                createGroupConversation()
            }
        } else if (v.id == R.id.clickearch) {
            // Expands the toolbar search action; this does nothing until onPrepareOptionsMenu has
            // stored the menu.
            if (menuSearchView != null) {
                menuSearchView!!.performIdentifierAction(R.id.searchMore, 0)
            }
        }
    }

    @NotificationHandler(name = "CREATE_MULTIPLE_SESSION_SUCCESS")
    fun onCreateMultipleSessionSuccess(code: Int, sessionInfo: SessionInfo?) {
        // The notification can arrive after the screen has started finishing; the guard stops a
        // second finish or an extra navigation.
        if (isFinishing) {
            return
        }
        // Code 0 means success; any other code is turned into a message by
        // DisplayUtils.getLimitMessage.
        if (code == 0 && sessionInfo != null) {
            finishWithSession(sessionInfo.getSessionId())
        } else {
            showHint(
                DisplayUtils.getLimitMessage(code), false
            )
        }
    }

    @NotificationHandler(name = "CREATE_SINGLE_SESSION_SUCCESS")
    fun onCreateSingleSessionSuccess(result: Boolean, sessionInfo: SessionInfo?, errorCode: Int) {
        if (isFinishing) {
            return
        }
        if (result && sessionInfo != null) {
            finishWithSession(sessionInfo.getSessionId())
        } else {
            showHint(
                getString(R.string.create_session_failed), false
            )
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // onPrepareOptionsMenu can run many times, so the menu is inflated only when the search
        // item is missing.
        if (menu.findItem(R.id.searchMore) == null) menuInflater.inflate(R.menu.menu_aftersearchpop, menu)
        val searchItem: MenuItem = menu.findItem(R.id.searchMore)
        searchItem.setIcon(null)
        searchItem.title = null
        // Stored so that the header search button can expand this item from onClick.
        menuSearchView = menu
        val searchView = searchItem.actionView as SearchView
        searchView.setIconified(false)
        val searchAutoComplete =
            searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)
        ChatViewUtils.styleSearchView(this, searchView)
        val activity = this
        searchAutoComplete.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(activity, v, hasFocus) }
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // Expanding shows the search fragment in place of the header search button, and
            // collapsing reverses it.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                showSearchMore()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchFl.visibility = View.GONE
                searchButtonView.visibility = View.VISIBLE
                return true
            }
        })
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting only drops the focus, which hides the keyboard through the focus
                // listener; the results already follow every text change.
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                onSearchQueryChanged(newText)
                return true
            }

        })
        searchView.clearFocus()
        return super.onCreateOptionsMenu(menu)
    }

    fun onSearchQueryChanged(key: String) {
        // Relies on showSearchMore having created the fragment. It passes this activity as the
        // SelectHelper, so result rows call contain, onSelect and onRemove here.
        searchMoreFragment!!.setSelectionMode(true, this)
        searchMoreFragment!!.search(key)
    }

    override fun contain(key: SearchItem?): SelectHelper.Type {
        if (key !is SearchContactItem) {
            return SelectHelper.Type.No
        }
        val gid: Long = key.userGid
        // Fixed membership is checked first, so a gid in both lists is reported as Fix.
        if (fixGids.contains(gid)) {
            return SelectHelper.Type.Fix
        } else if (selectedGids.contains(gid)) {
            return SelectHelper.Type.Selected
        }
        return SelectHelper.Type.No
    }

    override fun onRemove(key: SearchItem): Boolean {
        if (key !is SearchContactItem) {
            // Items that are not contacts are accepted with no change to the selection.
            return true
        }
        return removeUserItem(key.userGid)
    }

    override fun onSelect(key: SearchItem): Boolean {
        if (key !is SearchContactItem) {
            return true
        }
        val userInfo = key.userInfo
        val simpleUserInfo = UISimpleUserInfo()
        simpleUserInfo.gid = userInfo.gid
        simpleUserInfo.name = UIModel.getOrgDisplayName(userInfo)
        return addUserItem(simpleUserInfo)
    }

    fun removeAllSelected() {
        selectedGids.clear()
        // Clears only the gid list and the tree; the strip has already emptied itself.
        if (orgFragment != null) {
            orgFragment!!.onAdd()
        }
    }

    fun removeDept(id: Any?) {
        val deptid = java.lang.Long.parseLong(id.toString())
        if (orgFragment != null) {
            orgFragment!!.removeSelectedDept(deptid)
        }
    }

    override fun removeDeptItem(uiDepartmentInfo: UIDepartmentInfo) {
        // The tag uses the same "entId_deptId" form that loadSelectedItems parses.
        selectScrollView.removeItemByTag(uiDepartmentInfo.entId.toString() + "_" + uiDepartmentInfo.deptId)
        updateButton()
    }

    override fun removeDeptNodeItem(rootDepartmentInfo: Pair<Int, Any>) {
    }


    fun removeDeptNodeItemByID(id: Any?) {
        // The id is the strip tag "entId_deptId". It is removed from the fragment's mixed id list,
        // then the department is deselected by its deptId part.
        val deptNodeId = id.toString()
        if (orgFragment != null) {
            orgFragment!!.removeDepartmentId(deptNodeId)
        }
        val sp = deptNodeId.split("_")
        val entId = sp[0].toInt()
        val deptId = java.lang.Long.parseLong(sp[1])
        YDApiClient.getModelManager().orgModel.getUIDepartmentInfoFromMem(entId, deptId)
        if (orgFragment != null) {
            orgFragment!!.removeSelectedDept(deptId)
        }
    }

    fun removeUser(id: Any?) {
        // The id comes from the strip as a gid in text form; the fragment is given the original
        // value.
        val gid = java.lang.Long.parseLong(id.toString())
        selectedGids.remove(gid)
        if (orgFragment != null) {
            orgFragment!!.onRemove(id)
        }
    }

    /**
     * Called from search result rows: it removes the gid from the list and the strip, and in
     * deptAdd mode also from the fragment's mixed id list.
     */
    override fun removeUserItem(gid: Long): Boolean {
        selectedGids.remove(gid)
        selectScrollView.removeUser(gid)
        if (deptAdd) {
            orgFragment?.removeDepartmentId(gid.toString() + "")
        }
        updateButton()
        return true
    }

    companion object {
        /**
         * CREATE_SESSION through CREATE_SESSION_AND_BACK are the values of the "type" extra, and
         * the SELECT_ values are also used as request codes for the selector screens. AT_SESSION
         * and CREATE_SESSION_AND_BACK share the value 3.
         */
        const val CREATE_SESSION = 0
        const val SELECT_SESSION = 1
        const val SELECT_ONLY_USER = 2
        const val CREATE_SESSION_AND_BACK = 3
        const val AT_ORG = 1
        const val AT_FAVORITE = 2
        const val AT_SESSION = 3
        const val SELECTED_GIDS = "SELECTED_GIDS"
        const val SELECTED_DEPTIDS = "SELECTED_DEPTIDS"
        const val SELECTED_DEPTANDUSERIDS = "SELECTED_DEPTANDUSERIDS"
        const val FIX_GIDS = "FIX_GIDS"
    }
}
