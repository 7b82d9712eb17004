/*
 * Shows an organization tree in a grouped RecyclerView, optionally with member and department
 * picking under a size limit. Item 0 of items is the own organization: either a collapsible group
 * around orgAdapter, or orgAdapter alone. Items 1 and later are one collapsible group per shown
 * RCA entry, filled in as their trees are built. Trees are requested through findOrgTree and
 * arrive through the annotated notification handlers, which are registered in onCreateView and
 * cleared in onDestroyView; setInterruptListener must run before onCreate and onCreateView to
 * change their results. Selection lists are handed to each OrgAdapter by reference, so those
 * adapters and this fragment edit the same lists.
 */
package im.xinda.youdu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import com.alibaba.fastjson.JSONArray
import im.xinda.youdu.jgapi.UserState
import im.xinda.youdu.sdk.datastructure.tables.RcaInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.utils.Signable
import im.xinda.youdu.sdk.item.UIDepartmentInfo
import im.xinda.youdu.sdk.item.UIDepartmentNode
import im.xinda.youdu.sdk.item.UISimpleUserInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.NetworkConfig
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.UserActivity
import im.xinda.youdu.ui.adapter.ExpandGroupAdapter
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.OrgAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.widget.CustomHorizontalScrollView
import im.xinda.youdu.ui.widget.YDRecyclerView
import uikit.R

class OrgFragment : Fragment(), OrgAdapter.OrgEventHelper, CustomHorizontalScrollView.OnRemoveListener {

    /**
     * Set in onCreateView; updateWaterMark does nothing while it is still null.
     */
    private var recyclerView: YDRecyclerView? = null
    private var emptyView: View? = null
    private var containerLayout: LinearLayout? = null

    /**
     * The enterprise and department shown, read from the "kEntId" and "kDeptId" arguments; deptId
     * is later changed by loadDept and loadExpandedDept.
     */
    private var entId: Int = 0
    private var deptId: Long = 0L

    private var orgAdapter: OrgAdapter? = null
    private var listGroupAdapter: ListGroupAdapter? = null
    /**
     * Only initialized when the root of the own organization is shown without an interrupt
     * listener; resetTitle and populateRcaGroups read it without checking.
     */
    lateinit var expandOrgAdapter: ExpandGroupAdapter

    /**
     * Group rows for listGroupAdapter: index 0 is the own organization, and every later index
     * holds an ExpandGroupAdapter tagged with an RcaInfo.
     */
    private val items = ArrayList<ListBuilder>()

    private var selectedGids: ArrayList<Long>? = null
    private var fixedGids: ArrayList<Long>? = null
    /**
     * The limit counts both selected and fixed gids.
     */
    private var maxCount = 80
    private var interruptListener: OrgAdapter.InterruptListener? = null
    private var selectListener: SelectListener? = null
    /**
     * String keys: "entId_deptId" for departments, and the bare gid for users picked in deptAdd
     * mode.
     */
    private var selectedDepartmentIds: ArrayList<String>? = null
    private var selectedDeptIds: ArrayList<Long>? = null
    private var deptOnly: Boolean = false
    private var deptAdd: Boolean = false
    /**
     * First is the parent department to load, second is the child to expand in it; handleDeptInfo
     * uses it once and then clears it.
     */
    private var expandTarget: Pair<Long, Long>? = null
    /**
     * Lets onBuildTree request an empty own root only once per created view.
     */
    private var emptyRootRetried = false

    companion object {
        private const val VISIBILITY_GONE = 8
        /**
         * Held in the companion, so every OrgFragment instance shares it; onUserDetail overwrites
         * its fields in place.
         */
        private var cachedUserInfo: UISimpleUserInfo? = null

        fun rememberUserInfo(info: UISimpleUserInfo?) {
            cachedUserInfo = info
        }

        // Rebuilds the group list: the own organization first, then one group per shown RCA entry
        private fun populateRcaGroups(fragment: OrgFragment, rcaList: List<RcaInfo>) {
            // Clearing first and re-adding group 0 keeps repeated RCA updates from stacking
            // duplicate groups.
            fragment.items.clear()
            fragment.items.add(ListBuilder()
                .setTipsPosition(0)
                .setSelectedIndex(0)
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun getAdapter(): RecyclerView.Adapter<*> {
                        return fragment.expandOrgAdapter
                    }
                }))

            for (rca in rcaList) {
                if (!rca.show) continue

                // Each group starts with no content adapter; onBuildTree attaches one once that
                // enterprise's root tree arrives.
                val groupAdapter = ExpandGroupAdapter(fragment.getActivity()!!, rca.name, null)
                // The RcaInfo tag is what onBuildTree, findAdapterForEntId and setSelection cast
                // and match by entId.
                groupAdapter.tag = rca

                fragment.items.add(ListBuilder()
                    .setTipsPosition(0)
                    .setSelectedIndex(0)
                    .setGroupHelper(object : ChildAdapterHolder {
                        override fun getAdapter(): RecyclerView.Adapter<*>? {
                            return groupAdapter
                        }
                    }))

                // Requests the root (deptId 0) of each shown RCA enterprise, so each one later
                // gets its own tree in onBuildTree.
                YDApiClient.getModelManager().getOrgModel().findOrgTree(rca.entId, 0L, false)
            }

            // The callback can run before onCreateView has created listGroupAdapter; the safe call
            // skips the refresh then.
            fragment.listGroupAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Handles taps inside an OrgAdapter row, with the clicked view's id choosing the case:
     * department check, user check, or opening the full department selector.
     */
    override fun onSelectionClick(view: View?, entId: Int) {
        when (view!!.id) {
            R.id.department_arrow, R.id.departmentIcon -> {
                val node = view.tag as UIDepartmentNode
                val tag = view.getTag(R.id.item_pair_tag)
                // Only states 0 and 1 are acted on: 0 means the item gets selected and 1 means it
                // gets unselected; any other value or null does nothing.
                val deptState = orgAdapter?.getDeptCheckState(node)

                if ((deptState != null && deptState == 0) ||
                    (deptState != null && deptState == 1)) {

                    // In deptOnly or deptAdd mode the department itself is picked as one item;
                    // otherwise only its direct users are picked or dropped.
                    if (deptOnly || deptAdd) {
                        if (deptState == null || deptState != 0) {
                            removeDeptSelection(node.uIDepartmentInfo)
                            selectListener?.removeDeptNodeItem(tag as Pair<Int, Any>)
                            // For example, entId 3 and deptId 42 give the key "3_42", which must
                            // match the key added in the else branch below for removal to work.
                            val key = node.uIDepartmentInfo.entId.toString() + "_" + node.uIDepartmentInfo.deptId
                            selectedDepartmentIds?.remove(key)
                        } else {
                            addDeptSelection(node.uIDepartmentInfo)
                            selectListener?.addDeptNodeItem(tag as Pair<Int, Any>)
                            addDeptStringId(node.uIDepartmentInfo.entId.toString() + "_" + node.uIDepartmentInfo.deptId)
                        }
                    } else {
                        if (deptState == null || deptState != 0) {
                            removeNodeUsers(node)
                        } else {
                            selectNodeUsers(node)
                        }
                    }

                    // A tap on the arrow of a collapsed node toggles that node; every other case
                    // only redraws the list.
                    if (node.expand || view.id != R.id.department_arrow) {
                        listGroupAdapter?.notifyDataSetChanged()
                    } else {
                        orgAdapter?.toggleDepartment(node)
                    }
                }
            }

            R.id.container_head_and_info -> {
                val user = view.tag as UISimpleUserInfo
                val tag = view.getTag(R.id.item_pair_tag)
                val userState = orgAdapter?.getUserCheckState(user.gid)

                if ((userState != null && userState == 0) ||
                    (userState != null && userState == 1)) {

                    // removeUserSelection always succeeds; addUserSelection returns false when the
                    // limit is reached, so nothing below runs then.
                    val success = if (userState == null || userState != 0) {
                        removeUserSelection(user.gid)
                    } else {
                        addUserSelection(user)
                    }

                    if (success) {
                        if (deptAdd) {
                            if (userState == null || userState != 0) {
                                selectListener?.removeDeptNodeItem(tag as Pair<Int, Any>)
                                val key = "" + user.gid
                                selectedDepartmentIds?.remove(key)
                            } else {
                                selectListener?.addDeptNodeItem(tag as Pair<Int, Any>)
                                addDeptStringId("" + user.gid)
                            }
                        }
                        orgAdapter?.notifyDataSetChanged()
                    }
                }
            }

            R.id.departmentLayout -> {
                val node = view.tag as UIDepartmentNode
                val context = getContext()
                val gids = selectedGids
                val fixed = fixedGids
                // Throws if orgAdapter is null; the list is copied before it is passed on.
                val selDeptIds = orgAdapter!!.selectedDeptIds

                // Hands the current selection, limit and both mode flags to the full selector,
                // which opens at the tapped department.
                AppNavigator.openDeptSelectorFull(context, gids, fixed,
                    selectedDepartmentIds, ArrayList(selDeptIds),
                    1,
                    maxCount, entId, node.deptId(), deptOnly, deptAdd)
            }
        }
    }

    override fun onDepartmentRemove(id: Any?) {}

    /**
     * removedId's string is removed from the department keys first, then parsed as a Long gid, so
     * a value such as "3_42" throws at toLong.
     */
    override fun onRemove(removedId: Any?) {
        selectedDepartmentIds?.remove(removedId.toString())
        val id = removedId.toString().toLong()
        selectedGids?.remove(id)
        listGroupAdapter?.notifyDataSetChanged()
    }

    /**
     * Edits only the adapter's own list, which in deptOnly mode is a copy and not selectedDeptIds.
     */
    private fun removeDeptSelection(info: UIDepartmentInfo) {
        orgAdapter?.selectedDeptIds?.remove(info.deptId)
        selectListener?.removeDeptItem(info)
    }

    private fun addDeptSelection(info: UIDepartmentInfo) {
        orgAdapter?.selectedDeptIds?.add(info.deptId)
        selectListener?.addDeptItem(info)
    }

    /**
     * Only the node's direct users are removed, not those of sub-departments. node.getUsers() must be
     * non-null.
     */
    private fun removeNodeUsers(node: UIDepartmentNode) {
        for (user in node.getUsers()!!) {
            selectedGids!!.remove(user.gid)
            selectListener?.removeUserItem(user.gid)
        }
    }

    /**
     * All or nothing: if the node's users not yet selected exceed the room left, none are added.
     * With 80 max, 70 selected, 5 fixed and 8 new users, remaining is 5 and the hint shows 5. A
     * negative remaining is shown as 0.
     */
    private fun selectNodeUsers(node: UIDepartmentNode) {
        if (node.userSize() == 0) {
            (getContext() as BaseActivity).showHint(getString(R.string.org_no_member), false)
        } else {
            val toAdd = ArrayList<UISimpleUserInfo>()
            for (user in node.getUsers()!!) {
                // Skipping users already selected keeps gids unique and makes the limit count only
                // real additions.
                if (!selectedGids!!.contains(user.gid)) {
                    toAdd.add(user)
                }
            }

            val remaining = maxCount - selectedGids!!.size - fixedGids!!.size
            if (toAdd.size > remaining) {
                (getContext() as BaseActivity).showHint(
                    getString(R.string.select_limit_left, Math.max(0, remaining).toString()), false)
            } else {
                for (user in toAdd) {
                    selectedGids!!.add(user.gid)
                }
                selectListener?.addUserItems(toAdd)
            }
        }
    }

    /**
     * Builds an OrgAdapter for a tree root and copies this fragment's modes, listeners and
     * selection lists into it; used for the own organization and for each RCA group.
     */
    private fun createAdapter(node: UIDepartmentNode): OrgAdapter {
        val adapter = OrgAdapter(getActivity()!!, node)

        val gids = selectedGids
        val fixed = fixedGids
        // Selection is enabled only after setSelection has stored both lists; selectedDeptIds must
        // then be non-null.
        if (gids != null && fixed != null) {
            adapter.enableSelection(gids, fixed, selectedDeptIds!!, maxCount)
        }
        adapter.interruptListener = interruptListener
        adapter.eventHelper = this
        adapter.allowMemberPick = YDApiClient.getModelManager().getSettingModel().isHidePosition
        adapter.userSelectMode = deptOnly
        adapter.deptSelectMode = deptAdd

        if (deptOnly) {
            // In deptOnly mode the adapter gets a copy, so its department picks are read back
            // through getSelectedDeptIds and not through selectedDeptIds.
            adapter.selectedDeptIds = ArrayList(selectedDeptIds!!)
        }
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            entId = arguments!!.getInt("kEntId", 0)
            deptId = arguments!!.getLong("kDeptId", 0L)
            deptOnly = arguments!!.getBoolean("deptOnly", false)
            deptAdd = arguments!!.getBoolean("deptAdd", false)
            // Only an interrupt listener set before onCreate has an effect here; the root is then
            // loaded with a preset expand target that handleDeptInfo applies.
            if (deptId == 0L && interruptListener != null) {
                expandTarget = Pair(deptId, -1000L)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Registers before the findOrgTree call below so the handlers exist when the built tree is
        // posted.
        NotificationCenter.scanHandlers(this)

        // Inflated with no parent, so layout params from the container are not applied.
        val view = inflater.inflate(R.layout.fragment_org, null)
        recyclerView = view.findViewById(R.id.rv_org_list)
        updateWaterMark()
        emptyView = view.findViewById(R.id.ll_empty)
        containerLayout = view.findViewById(R.id.ll_org_container)

        emptyView!!.findViewById<TextView>(R.id.tv_empty).text = getString(R.string.org_empty)

        // Starts from an empty node; the real tree replaces it in handleDeptInfo through
        // updateRootDepartment.
        orgAdapter = createAdapter(UIDepartmentNode(UIDepartmentInfo()))

        // Only the unrestricted own root gets the collapsible header and the RCA groups; a
        // sub-department or an interrupting host shows orgAdapter directly.
        if (deptId == 0L && interruptListener == null) {
            expandOrgAdapter = ExpandGroupAdapter(getActivity()!!,
                YDApiClient.getModelManager().getOrgModel().getEnterpriseName(), orgAdapter)
            expandOrgAdapter.expanded = true

            items.add(ListBuilder()
                .setTipsPosition(0)
                .setSelectedIndex(0)
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun getAdapter(): RecyclerView.Adapter<*> {
                        return expandOrgAdapter
                    }
                }))

            // Runs before listGroupAdapter exists; populateRcaGroups then rebuilds items and skips
            // the refresh if the list arrives that early.
            onRcaListUpdated()
        } else {
            items.add(ListBuilder()
                .setTipsPosition(0)
                .setSelectedIndex(0)
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun getAdapter(): RecyclerView.Adapter<*>? {
                        return orgAdapter
                    }
                }))
        }

        recyclerView!!.setLayoutManager(LinearLayoutManager(getActivity()))
        recyclerView!!.addItemDecoration(
            ListGroupDecoration(DisplayUtils.dpToPx(SdkBootstrap.getAppContext(), 62f)))

        listGroupAdapter = ListGroupAdapter(getActivity()!!, items)
        recyclerView!!.setAdapter(listGroupAdapter)

        // The returned value is not used; the tree reaches this fragment through the notification
        // handlers below.
        YDApiClient.getModelManager().getOrgModel().findOrgTree(entId, deptId, false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NotificationCenter.clearHandlers(this)
        // Reset so that a newly created view can again retry an empty root once.
        emptyRootRetried = false
    }

    @NotificationHandler(name = "kGetEnterpriseName")
    private fun resetTitle(name: String) {
        // Touches the lateinit expandOrgAdapter, so this notification is only handled safely in
        // the collapsible-root layout.
        expandOrgAdapter.title = name
        expandOrgAdapter.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kBuildUIDepartmentInfoSuccess")
    private fun onBuildTree(targetEntId: Int, rootInfo: UIDepartmentInfo) {
        // For the own enterprise root, non-empty content hides the container and starts a sync
        // 3000 ms later unless the network is muted. Empty content shows the container and
        // requests the tree again once per view.
        if (targetEntId == 0 && rootInfo.deptId == 0L) {
            if (rootInfo.hasUserOrDepartment()) {
                containerLayout?.visibility = VISIBILITY_GONE
                if (!NetworkConfig.isMuted()) {
                    TaskManager.getMainExecutor().postDelayed(object : Task() {
                        override fun run() {
                            val account = AppSessionManager.getAccountModel().dataManager
                            account.postSyncTasks()
                        }
                    }, 3000L)
                }
            } else {
                containerLayout?.visibility = View.VISIBLE
                if (!emptyRootRetried) {
                    emptyRootRetried = true
                    YDApiClient.getModelManager().getOrgModel().findOrgTree(targetEntId, deptId, false)
                }
            }
        }

        // A root for another enterprise belongs to an RCA group: the matching group gets a fresh
        // OrgAdapter and handleDeptInfo is skipped. With an interrupt listener there are no RCA
        // groups, so handleDeptInfo filters it by entId instead.
        if (targetEntId != 0 && rootInfo.deptId == 0L && interruptListener == null) {
            for (index in 1 until items.size) {
                // Index 0 is skipped because it holds the own organization and carries no RcaInfo
                // tag.
                val helper = items[index].getGroupHelper()?.getAdapter() as ExpandGroupAdapter?
                if (helper != null) {
                    val rcaInfo = helper.tag as RcaInfo
                    if (rcaInfo.entId == targetEntId) {
                        val subAdapter = createAdapter(UIDepartmentNode.create(rootInfo))
                        helper.contentAdapter = subAdapter
                        helper.notifyDataSetChanged()
                        break
                    }
                }
            }
            return
        }

        // The own-enterprise root also reaches here after the check above, so both effects apply.
        handleDeptInfo(targetEntId, rootInfo)
    }

    /**
     * Collects the gids of the node's direct users and requests their details over HTTP, but only
     * when the node is expanded and has users.
     */
    private fun fetchExpandedUserInfos(node: UIDepartmentNode) {
        if (node.expand && node.userSize() > 0) {
            val userGids = ArrayList<Long>()
            for (i in 0 until node.userSize()) {
                val user = node.getUsers()
                if (user != null) {
                    val uid = user[i]
                    if (uid != null) {
                        userGids.add(uid.gid)
                    }
                }
            }
            YDApiClient.getModelManager().getOrgModel().fetchUserInfosByHttp(node, userGids)
        }
    }

    private fun signExpandedUsersState(node: UIDepartmentNode) {
        if (node.expand && node.userSize() > 0) {
            YDApiClient.getModelManager().getStateModel().signUsersState(node.getUsers() as List<Signable>)
        }
    }

    // For a non-zero entId the RCA group tagged with that entId is consulted
    private fun findAdapterForEntId(targetEntId: Int): OrgAdapter? {
        if (targetEntId != 0) {
            var adapter: OrgAdapter? = null
            for (index in 1 until items.size) {
                val helper = items[index].getGroupHelper()?.getAdapter() as ExpandGroupAdapter?
                if (helper != null && (helper.tag as RcaInfo).entId == targetEntId) {
                    adapter = helper.contentAdapter as OrgAdapter?
                    break
                }
            }
            return adapter
        } else {
            return orgAdapter
        }
    }

    @NotificationHandler(name = "kFetchUserDetailInfoSuccess")
    private fun onDeptUserDetailUpdate(targetEntId: Int) {
        val adapter = findAdapterForEntId(targetEntId)
        // Both are refreshed because an RCA content adapter sits inside a group row as well as in
        // the outer list.
        adapter?.notifyDataSetChanged()
        listGroupAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kStateDeptInfoNotification")
    fun onStateNotification(stateSort: Boolean, entId: Int, deptIds: List<Long>) {
        listGroupAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gidStr: String) {
        // Only an avatar for the gid last shown by UserActivity causes a redraw; other downloads
        // are ignored.
        if (UserActivity.getLastGid().toString() == gidStr) {
            listGroupAdapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "NOTIFICATION_MY_INFO_CHANGED")
    private fun onMyInfoChanged() {
        updateWaterMark()
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORG_POSITION_PREFERENCE")
    private fun onPosistionShowChanged() {
        if (orgAdapter == null) return
        val hidePosition = YDApiClient.getModelManager().getSettingModel().isHidePosition
        // Compared first so the list only redraws when the setting really changed.
        if (hidePosition != orgAdapter!!.allowMemberPick) {
            orgAdapter!!.allowMemberPick = hidePosition
            listGroupAdapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "NOTIFICATION_WATER_MARK_PREFERENCE")
    private fun updateWaterMark() {
        // Shows the account's display name as a watermark when that setting is on, and passes null
        // to remove it otherwise.
        recyclerView?.setWaterMarkTextAndColor(
            if (YDApiClient.getModelManager().getSettingModel().isOpenWaterMark)
                ChatViewUtils.getAccountDisplayName() else null, -0x1)
    }

    @NotificationHandler(name = "ADD_FREQ_USER_RESULT")
    private fun onAddFreqUser(gid: Long, success: Boolean) {
        // Adding and removing a frequent user need the same handling: redraw on success.
        onRemoveFreqUser(gid, success)
    }

    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    private fun onRemoveFreqUser(gid: Long, success: Boolean) {
        if (success) {
            listGroupAdapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "kCheckUIDepartmentInfoWithUpdate")
    private fun onNodeUpdated(targetEntId: Int, parentDeptId: Long, deptId: Long) {
        // Returns when another enterprise's update is for a non-root parent. When it passes, the
        // parent must also be the department shown. For example, this.entId 0, this.deptId 0 and
        // an update (5, 0, 12) pass both checks and resize the RCA tree of enterprise 5.
        if (targetEntId != this.entId && parentDeptId != 0L) return
        if (this.deptId != parentDeptId) return

        val adapter = findAdapterForEntId(targetEntId)
        if (adapter != null) {
            // Recomputes the sizes of the node tree from its updated data before the redraw.
            adapter.rootNode?.updateUISize()
        }
        listGroupAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORGNAME_PREFERENCE")
    internal fun onOrgNamePreference(preference: Int) {
        listGroupAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORG_SORT_PREFERENCE")
    internal fun onOrgSortPreference() {
        listGroupAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    internal fun onUserDetail(userInfo: UserInfo, customFields: JSONArray?) {
        val cached = cachedUserInfo
        // Only acts when the detail belongs to the user stored through rememberUserInfo.
        if (cached != null && cached.gid == userInfo.gid) {
            cachedUserInfo!!.cover(userInfo)
            val gid = userInfo.gid
            val deptInfo = YDApiClient.getModelManager().getOrgModel()
                .getUIDepartmentInfoFromMem(UserInfo.getEntId(gid), 0L) ?: return
            val states = ArrayList<UserState>()
            states.add(UserState(gid, YDApiClient.getModelManager().getStateModel().getStateIndex(gid)))
            // Feeds the user's current state index into the in-memory tree so the sorting by state
            // reflects it.
            UIModel.findDeptIdsAndUpdateStateIndexWithSort(deptInfo, states)
            listGroupAdapter?.notifyDataSetChanged()
        }
    }

    fun setInterruptListener(listener: OrgAdapter.InterruptListener) {
        interruptListener = listener
        // Adapters created later get the listener from createAdapter; this line updates only the
        // one that already exists.
        orgAdapter?.interruptListener = interruptListener
    }

    fun setSelectListener(listener: SelectListener) {
        selectListener = listener
    }

    fun setSelectedDepartmentIds(ids: ArrayList<String>) {
        selectedDepartmentIds = ids
    }

    /**
     * Stores the lists by reference, so every adapter and this fragment share them. It also resets
     * selectedDepartmentIds to a new empty list, dropping any list set earlier by
     * setSelectedDepartmentIds.
     */
    fun setSelection(gids: ArrayList<Long>, fixed: ArrayList<Long>,
                     deptIds: ArrayList<Long>, count: Int) {
        selectedGids = gids
        fixedGids = fixed
        selectedDeptIds = deptIds
        selectedDepartmentIds = ArrayList()
        maxCount = count
        orgAdapter?.enableSelection(gids, fixed, selectedDeptIds!!, count)

        // RCA groups whose trees have not arrived yet have no content adapter; they get the
        // selection later through createAdapter.
        for (index in 1 until items.size) {
            val helper = items[index].getGroupHelper()?.getAdapter() as ExpandGroupAdapter?
            val subAdapter = helper?.contentAdapter as OrgAdapter?
            if (subAdapter != null) {
                subAdapter.enableSelection(gids, fixed, selectedDeptIds!!, count)
            }
        }
    }

    fun getRecyclerView(): YDRecyclerView? = recyclerView

    fun getSelectedDeptIds(): ArrayList<Long> {
        // Reads the adapter's list, which in deptOnly mode is the copy made in createAdapter.
        return orgAdapter!!.selectedDeptIds as ArrayList<Long>
    }

    /**
     * Throws unless setSelection or setSelectedDepartmentIds has run.
     */
    fun getSelectedDepartmentIds(): ArrayList<String> = selectedDepartmentIds!!

    fun loadDept(targetEntId: Int, targetDeptId: Long) {
        // Only the fragment's own enterprise can be navigated; changing deptId makes
        // handleDeptInfo accept only the new department's tree.
        if (targetEntId != entId) return
        deptId = targetDeptId
        expandTarget = null
        YDApiClient.getModelManager().getOrgModel().findOrgTree(targetEntId, targetDeptId, false)
    }

    fun loadExpandedDept(targetEntId: Int, parentDeptId: Long, deptId: Long) {
        if (targetEntId != entId) return
        // Loads the parent and remembers the child, which handleDeptInfo expands and scrolls to
        // once the parent's tree arrives.
        this.deptId = parentDeptId
        expandTarget = Pair(parentDeptId, deptId)
        YDApiClient.getModelManager().getOrgModel().findOrgTree(targetEntId, parentDeptId, false)
    }

    fun refreshSelectedGids(gids: ArrayList<Long>) {
        // The adapter gets a copy, so after this it no longer shares selectedGids with the
        // fragment.
        orgAdapter!!.selectedGids = ArrayList(gids)
        orgAdapter!!.notifyDataSetChanged()
    }

    fun handleDeptInfo(targetEntId: Int, rootInfo: UIDepartmentInfo) {
        // Ignores trees for any other department or enterprise, including RCA roots routed here
        // while an interrupt listener is set.
        if (rootInfo.deptId != deptId || targetEntId != rootInfo.entId) return

        if (deptOnly) {
            try {
                // Strips users from the whole received tree in place, so only departments are
                // shown; a failure is logged and the tree is shown as it is.
                clearUsersRecursively(rootInfo)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

        // The empty view never shows at the root, even for an empty tree; the root case is handled
        // by containerLayout in onBuildTree.
        emptyView?.visibility = if (deptId == 0L || rootInfo.hasUserOrDepartment())
            VISIBILITY_GONE else View.VISIBLE

        var scrollY = 0
        orgAdapter?.updateRootDepartment(rootInfo)

        if (expandTarget != null && expandTarget!!.first == deptId) {
            // expand returns a row count used for scrolling; the target is cleared below whether
            // or not it matched.
            scrollY = orgAdapter!!.rootNode!!.expand(expandTarget!!.second)
        }
        expandTarget = null

        listGroupAdapter?.notifyDataSetChanged()
        // Throws if orgAdapter or its root node is null.
        signExpandedUsersState(orgAdapter?.rootNode!!)

        // Resets to the top first so scrollBy measures from a known start. If dpToPx gives 112 and
        // scrollY is 3, the scroll is 112 * 3 + 3 = 339 px.
        recyclerView?.scrollToPosition(0)
        if (scrollY > 0) {
            // Each expanded row is 56dp high plus a 1px divider
            recyclerView?.scrollBy(0, DisplayUtils.dpToPx(getContext(), 56f) * scrollY + scrollY)
        }
    }

    /**
     * departments must be non-null at every level; a null list throws, and handleDeptInfo catches
     * and logs that.
     */
    private fun clearUsersRecursively(info: UIDepartmentInfo) {
        info.users?.clear()
        for (i in 0 until info.departments!!.size) {
            clearUsersRecursively(info.departments!![i])
        }
    }

    /**
     * Implemented by the host to mirror every selection change made here, for both users and
     * departments.
     */
    interface SelectListener {
        fun addUserItems(users: ArrayList<UISimpleUserInfo>)
        fun addUserItem(user: UISimpleUserInfo): Boolean
        fun removeUserItem(id: Long): Boolean
        fun addDeptItem(dept: UIDepartmentInfo)
        fun removeDeptItem(dept: UIDepartmentInfo)
        fun addDeptNodeItem(pair: Pair<Int, Any>)
        fun removeDeptNodeItem(pair: Pair<Int, Any>)
    }

    /**
     * Edits only the adapter's list and always returns true.
     */
    fun removeSelectedDept(deptId: Long): Boolean {
        orgAdapter?.selectedDeptIds?.remove(deptId)
        if (listGroupAdapter != null) {
            listGroupAdapter!!.notifyDataSetChanged()
        }
        return true
    }

    fun removeDepartmentId(deptStr: String): Boolean {
        if (selectedDepartmentIds != null) {
            selectedDepartmentIds!!.remove(deptStr)
        }
        return true
    }

    /**
     * Always returns true, which onSelectionClick relies on to continue; selectedGids must be
     * non-null.
     */
    fun removeUserSelection(gid: Long): Boolean {
        selectedGids!!.remove(gid)
        if (selectListener != null) {
            selectListener!!.removeUserItem(gid)
        }
        return true
    }

    fun addUserSelection(user: UISimpleUserInfo): Boolean {
        val remaining = maxCount - selectedGids!!.size - fixedGids!!.size
        // The user is refused when remaining is 0 or less. With 80 max, 75 selected and 5
        // fixed, the hint shows 0 and false skips the caller's listener call and refresh.
        if (remaining <= 0) {
            (getContext() as BaseActivity).showHint(
                getString(R.string.select_limit_left, Math.max(0, remaining).toString()), false)
            return false
        } else {
            // A gid already present is not added twice, but the listener is still told about the
            // user.
            if (selectedGids != null && !selectedGids!!.contains(user.gid)) {
                selectedGids!!.add(user.gid)
            }
            if (selectListener != null) {
                selectListener!!.addUserItem(user)
            }
            return true
        }
    }

    /**
     * Clears only the picked gids; fixed gids and department picks stay as they are.
     */
    override fun onAdd() {
        if (selectedGids != null) {
            selectedGids!!.clear()
        }
        listGroupAdapter?.notifyDataSetChanged()
    }

    fun addDeptStringId(deptStr: String) {
        // Throws if selectedDepartmentIds is null; the check keeps the keys unique.
        if (!selectedDepartmentIds?.contains(deptStr)!!) {
            selectedDepartmentIds?.add(deptStr)
        }
    }

    fun onRcaListUpdated() {
        // RCA groups exist only at the root of the own organization.
        if (deptId != 0L) return

        YDApiClient.getModelManager().getOrgModel().getRcaInfoList { list -> populateRcaGroups(this, list) }
    }

    /**
     * Only expanded nodes are loaded: it checks the department data, signs the users' states and
     * fetches user details, in that order.
     */
    override fun onDeptArrowClick(view: View?, targetEntId: Int, node: UIDepartmentNode) {
        if (!node.expand) return

        YDApiClient.getModelManager().getOrgModel().checkDepartmentForExpandNode(node.uIDepartmentInfo)
        signExpandedUsersState(node)
        fetchExpandedUserInfos(node)
    }
}
