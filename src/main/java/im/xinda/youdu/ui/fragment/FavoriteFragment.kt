package im.xinda.youdu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIDepartmentNode
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.Signable
import im.xinda.youdu.ui.activities.UserActivity
import im.xinda.youdu.ui.adapter.ExpandGroupAdapter
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.OrgAdapter
import im.xinda.youdu.ui.adapter.SessionListAdapter
import im.xinda.youdu.ui.adapter.UserListAdapter
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.widget.YDRecyclerView
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class FavoriteFragment : Fragment() {

    var userGroupAdapter: ExpandGroupAdapter? = null
        private set
    var sessionGroupAdapter: ExpandGroupAdapter? = null
        private set
    var orgGroupAdapter: ExpandGroupAdapter? = null
        private set
    var recyclerView: YDRecyclerView? = null
        private set
    private var groupAdapter: ListGroupAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Registers this fragment's @NotificationHandler methods. onDestroyView clears them, so no
        // handler runs without a view.
        NotificationCenter.scanHandlers(this)
        val rootView = inflater.inflate(LayoutRes.fragment_favorite, null)
        recyclerView = rootView.findViewById(IdRes.favoriteRecyclerView)

        // Must come after recyclerView is assigned. Otherwise the safe call in updateWaterMark
        // does nothing and no watermark is drawn.
        updateWaterMark()
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView!!.layoutManager = linearLayoutManager
        recyclerView!!.addItemDecoration(ListGroupDecoration())
        // The three group adapters exist before the builders below, whose holders read these
        // properties on every call. Replacing contentAdapter later is picked up without rebuilding
        // the list.
        userGroupAdapter = ExpandGroupAdapter(activity!!, getString(StringRes.favoriteUsers), null)
        sessionGroupAdapter = ExpandGroupAdapter(activity!!, getString(StringRes.favoriteSessions), null)
        orgGroupAdapter = ExpandGroupAdapter(activity!!, getString(StringRes.favoriteDepartments), null)

        // Builder order fixes group order on screen: users, then sessions, then departments.
        val listBuilders = ArrayList<ListBuilder>()
        listBuilders.add(ListBuilder().setTipsPosition(0).setSelectedIndex(0).setGroupHelper(
            object : ChildAdapterHolder {
                override fun getAdapter(): RecyclerView.Adapter<*>? {
                    return userGroupAdapter
                }
            }))
        listBuilders.add(ListBuilder().setTipsPosition(0).setSelectedIndex(0).setGroupHelper(
            object : ChildAdapterHolder {
                override fun getAdapter(): RecyclerView.Adapter<*>? {
                    return sessionGroupAdapter
                }
            }))
        listBuilders.add(ListBuilder().setTipsPosition(0).setSelectedIndex(0).setGroupHelper(
            object : ChildAdapterHolder {
                override fun getAdapter(): RecyclerView.Adapter<*>? {
                    return orgGroupAdapter
                }
            }))
        groupAdapter = ListGroupAdapter(this.context!!, listBuilders)
        recyclerView!!.adapter = groupAdapter

        loadFavoriteUsers()
        loadFavoriteSessions()
        loadFavoriteDepartments()

        return rootView
    }

    private fun loadFavoriteDepartments() {
        YDApiClient.getModelManager().collectionModel.fetchFavoriteDepartments { root ->
            val activity = activity ?: return@fetchFavoriteDepartments

            val adapter = OrgAdapter(activity, root!!)
            adapter.allowMemberPick = YDApiClient.getModelManager().settingModel.isHidePosition
            orgGroupAdapter?.contentAdapter = adapter
            adapter.eventHelper = DepartmentExpandListener(this)
            // Content adapters are swapped rather than updated, so the outer adapter must be told
            // to redraw every group.
            groupAdapter?.notifyDataSetChanged()
        }
    }

    private fun loadFavoriteSessions() {
        YDApiClient.getModelManager().collectionModel.fetchFavSession { sessions ->
            val activity = activity ?: return@fetchFavSession

            val adapter = SessionListAdapter(activity, sessions)
            sessionGroupAdapter?.contentAdapter = adapter
            groupAdapter?.notifyDataSetChanged()
        }
    }

    private fun loadFavoriteUsers() {
        YDApiClient.getModelManager().collectionModel.fetchFavoriteUsers { users ->

            val activity = activity ?: return@fetchFavoriteUsers

            // Sorts in place before the adapter takes the list. onOrgSortPreference re-sorts the
            // same list later.
            DisplayUtils.sortUsers(users)
            val listAdapter = UserListAdapter(activity, users)
            listAdapter.setHighlighted(false)
            listAdapter.setHidePosition(YDApiClient.getModelManager().settingModel.isHidePosition)
            userGroupAdapter?.contentAdapter = listAdapter

            groupAdapter?.notifyDataSetChanged()

            // Presence is subscribed only after the users are shown.
            YDApiClient.getModelManager().stateModel.signUsersState(users as List<Signable>)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NotificationCenter.clearHandlers(this)
    }

    @NotificationHandler(name = "kStateDeptInfoNotification")
    fun onStateNotification(stateSort: Boolean, entId: Int, deptIds: List<Long>) {
        groupAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kCheckUIDepartmentInfoWithUpdate")
    private fun onNodeUpdated(entId: Int, parentId: Long, deptId: Long) {
        if (Logger.DEBUG) {
            Logger.debug("onNodeUpdated:$entId,$parentId,$deptId")
        }
        // Null until the first department fetch has completed, so updates before then are ignored.
        val orgAdapter = orgGroupAdapter?.contentAdapter as OrgAdapter?

        if (orgAdapter != null) {
            val root = orgAdapter.rootNode

            if (root != null) {

                // Sizes are recomputed before notifying, so expanded subtrees lay out with their
                // new row counts.
                root.updateUISize()
                groupAdapter?.notifyDataSetChanged()
            }
        }
    }

    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    private fun onNewUserAvatarDownloaded(gid: String) {
        // Redraws only when the downloaded avatar belongs to the gid from
        // UserActivity.getLastGid().
        if (UserActivity.getLastGid().toString() == gid) {
            groupAdapter?.notifyDataSetChanged()
        }
    }

    @NotificationHandler(name = "NOTIFICATION_MY_INFO_CHANGED")
    private fun onMyInfoChanged() {
        updateWaterMark()
    }

    @NotificationHandler(name = "ADD_FREQ_SESSION_RESULT")
    private fun onAddSession(id: String, errorCode: Int) {
        // Adding and removing share one handling: on errorCode 0 the whole session list is fetched
        // again.
        onRemoveSession(id, errorCode)
    }

    @NotificationHandler(name = "REMOVE_FREQ_SESSION_RESULT")
    private fun onRemoveSession(id: String, errorCode: Int) {
        if (errorCode == 0) {
            loadFavoriteSessions()
        }
    }

    @NotificationHandler(name = "kExitSession")
    private fun onExitSession(sessionId: String) {
        val sessionListAdapter = sessionGroupAdapter?.contentAdapter as SessionListAdapter?
        if (sessionListAdapter != null && sessionListAdapter.hasSession(sessionId)) {
            loadFavoriteSessions()
        }
    }

    @NotificationHandler(name = "ADD_FREQ_DEPT_RESULT")
    private fun onAddFreqDept(deptGid: Long, errorCode: Boolean) {
        // Both results reload departments only when the flag is true.
        onRemFreqDept(deptGid, errorCode)
    }

    @NotificationHandler(name = "REMOVE_FREQ_DEPTS_RESULT")
    private fun onRemFreqDept(deptGid: Long, errorCode: Boolean) {
        if (errorCode) {
            loadFavoriteDepartments()
        }
    }

    @NotificationHandler(name = "ADD_FREQ_USER_RESULT")
    private fun onAddFreqUser(userGid: Long, errorCode: Boolean) {
        // Both results reload users only when the flag is true.
        onRemoveFreqUser(userGid, errorCode)
    }

    @NotificationHandler(name = "REMOVE_FREQ_USERS_RESULT")
    private fun onRemoveFreqUser(userGid: Long, errorCode: Boolean) {
        if (errorCode) {
            loadFavoriteUsers()
        }
    }

    @NotificationHandler(name = "FREQ_DATA_READY")
    fun onFreqDataReady() {
        // A null groupAdapter means onCreateView has not run yet. That call loads all three groups
        // itself.
        if (groupAdapter == null) return

        loadFavoriteUsers()
        loadFavoriteSessions()
        loadFavoriteDepartments()
    }

    @NotificationHandler(name = "NOTIFICATION_WATER_MARK_PREFERENCE")
    private fun updateWaterMark() {
        recyclerView?.setWaterMarkTextAndColor(
            if (YDApiClient.getModelManager().settingModel.isOpenWaterMark) ChatViewUtils.getAccountDisplayName() else null,
            -1
        )
    }

    @NotificationHandler(name = "NOTIFICATION_SET_ORG_SORT_PREFERENCE")
    internal fun onOrgSortPreference() {
        val adapter = userGroupAdapter?.contentAdapter as UserListAdapter?
        val datas = adapter?.users
        if (datas != null) {
            // Sorts the adapter's list in place, then redraws without building a new adapter.
            DisplayUtils.sortUsers(datas)
        }

        groupAdapter?.notifyDataSetChanged()
    }

    /**
     * A nested class rather than inner, holding the fragment through an explicit reference.
     */
    class DepartmentExpandListener(private val fragment: FavoriteFragment) :
        OrgAdapter.OrgEventHelper {
        override fun onDeptArrowClick(itemView: View, position: Int, uiDepartmentNode: UIDepartmentNode) {
            YDApiClient.getModelManager().orgModel.checkDepartmentForExpandNode(uiDepartmentNode.uIDepartmentInfo)
            // The expand check runs first, then users are subscribed if the node is expanded.
            fragment.signDepartmentUsers(uiDepartmentNode)
        }

        override fun onSelectionClick(itemView: View, position: Int) {

        }
    }

    // Subscribes to the presence state of the users shown under an expanded department.
    private fun signDepartmentUsers(uiDepartmentNode: UIDepartmentNode) {
        // Collapsed nodes and nodes with no users are skipped.
        if (!uiDepartmentNode.expand || uiDepartmentNode.userSize() <= 0) return
        YDApiClient.getModelManager().stateModel.signUsersState(uiDepartmentNode.getUsers() as List<Signable>)

    }
}
