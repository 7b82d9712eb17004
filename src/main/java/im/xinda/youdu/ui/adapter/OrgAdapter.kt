/*
 * Shows an organization tree as a flat RecyclerView list. rootNode maps each position to a Pair
 * whose first value is the view type and whose second is a department node or user info, and its
 * uiSize gives the row count. The bind methods store that node and Pair on views as tags, and
 * onClick and onLongClick read them back to expand a department, open a department or user, hand
 * off to interruptListener, or show a long-press menu. enableSelection turns on check icons, whose
 * state comes from the lists it stores. It must run before any check state is read, because those
 * lists are lateinit.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIDepartmentInfo
import im.xinda.youdu.sdk.item.UIDepartmentNode
import im.xinda.youdu.sdk.item.UISimpleUserInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.adapter.viewholders.DepartmentSecondViewHolder
import im.xinda.youdu.ui.adapter.viewholders.DepartmentUserViewHolder
import im.xinda.youdu.ui.adapter.viewholders.DepartmentViewHolder
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.fragment.OrgFragment
import app.chat.view.AppNavigator
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.string as StringRes

class OrgAdapter(private val context: Context, root: UIDepartmentNode) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, View.OnLongClickListener {
    /**
     * Tree behind every position; can be replaced by updateRootDepartment, so position lookups
     * always go through the current value.
     */
    var rootNode: UIDepartmentNode
    private val collapsedIcon: Bitmap?
    private val expandedIcon: Bitmap?
    var eventHelper: OrgEventHelper? = null
    /**
     * When set, taps on departments and users are handed to it instead of opening them, and
     * long-press menus are turned off.
     */
    var interruptListener: InterruptListener? = null
    private var selectionEnabled = false
    /**
     * Read by getUserCheckState and getDeptCheckState; accessing it before enableSelection throws
     * because it is lateinit.
     */
    lateinit var selectedGids: List<Long>
    private lateinit var fixedGids: List<Long>
    lateinit var selectedDeptIds: MutableList<Long>
    /**
     * Departments with more users than this show as unchecked in user-selection display;
     * enableSelection overrides the default of 80.
     */
    private var maxSelectCount = 80
    var allowMemberPick = false
    /**
     * Either this or deptSelectMode makes getDeptCheckState use selectedDeptIds instead of
     * checking each user.
     */
    var userSelectMode = false
    var deptSelectMode = false

    init {
        collapsedIcon = BitmapFactory.decodeResource(context.resources, DrawableRes.ic_dept_collapsed)
        expandedIcon = BitmapFactory.decodeResource(context.resources, DrawableRes.ic_dept_expanded)
        rootNode = root
    }

    interface InterruptListener {
        fun onDeptInterrupt(entId: Int, deptId: Long)
        fun onUserInterrupt(gid: Long)
    }

    interface OrgEventHelper {
        fun onSelectionClick(v: View?, entId: Int)
        fun onDeptArrowClick(container: View?, entId: Int, node: UIDepartmentNode)
    }

    /**
     * The Pair tag lets click handlers see the row's view type as well as the user it shows.
     */
    private fun bindUserViewHolder(holder: DepartmentUserViewHolder, uiSimpleUserInfo: UISimpleUserInfo, rootDepartmentNode: Pair<Int, *>) {
        // The check icon is hidden outside selection mode, and its image is only refreshed while
        // selection is on.
        holder.iconView.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
        holder.iconView.setTag(uiSimpleUserInfo)
        holder.iconView.setTag(IdRes.item_pair_tag, rootDepartmentNode)
        if (selectionEnabled) {
            setCheckIcon(holder.iconView, getUserCheckState(uiSimpleUserInfo.gid))
        }
        ImageLoader.getInstance().loadHead(holder.avatarView, uiSimpleUserInfo.gid)
        holder.nameView.text = uiSimpleUserInfo.name
        holder.container.setOnClickListener(this)
        holder.container.tag = uiSimpleUserInfo
        holder.container.setTag(IdRes.item_pair_tag, rootDepartmentNode)
        holder.bindUserInfo(allowMemberPick, uiSimpleUserInfo)
    }

    /**
     * Allowed only with no interruptListener, entId 0, selection off, and any department id except
     * -1000.
     */
    private fun canLongPressDept(deptId: Long): Boolean {
        return interruptListener == null && rootNode.entId() == 0 && !selectionEnabled && deptId != -1000L
    }

    private fun isFixedGid(gid: Long): Boolean {
        return fixedGids.contains(gid)
    }

    private fun isSelectedGid(gid: Long): Boolean {
        return selectedGids.contains(gid)
    }

    /**
     * Options are matched against the list built in onLongClick: index 0 creates a department
     * session, index 1 creates a group with all members, and index 2 adds or removes the
     * department from favorites.
     */
    private fun onLongPressOption(dialog: ListDialog, listOptions: ArrayList<String>,
                                  uiDepartmentNode: UIDepartmentNode, isFreqDept: Boolean, adapter: OrgAdapter, s: String) {
        // This value returns before dismiss, so the dialog stays open.
        if (s == "/out_side") return
        dialog.dismiss()
        if (s == listOptions[0]) {
            YDApiClient.getModelManager().sessionModel.createSessionByUiDepartmentInfo(uiDepartmentNode.uIDepartmentInfo) { integer -> handleCreateSessionResult(adapter, integer) }
        } else if (s == listOptions[1]) {
            YDApiClient.getModelManager().sessionModel.createSessionByDeptWithAllMember(uiDepartmentNode.deptId()) { integer -> handleCreateGroupResult(adapter, integer) }
        } else if (s == listOptions[2]) {
            // Department id 0 is never added to or removed from favorites.
            if (uiDepartmentNode.deptId() != 0L) {
                if (!isFreqDept) {
                    YDApiClient.getModelManager().collectionModel.addDepartment(uiDepartmentNode.deptId())
                } else {
                    YDApiClient.getModelManager().collectionModel.removeDepartments(uiDepartmentNode.deptId())
                }
            }
        }


    }

    /**
     * Null and any result other than 1 or 2 show nothing. The cast needs the adapter's context to
     * be a BaseActivity.
     */
    private fun handleCreateSessionResult(adapter: OrgAdapter, integer: Int?) {
        if (integer == null) {
            return
        }
        if (integer == 1) {
            (adapter.context as BaseActivity).showHint(ResourceUtils.getFormattedString(StringRes.create_session_result), false)
        } else if (integer == 2) {
            (adapter.context as BaseActivity).showHint("\u6ca1\u6709\u6743\u9650\u521b\u5efa\u7fa4/\u8ba8\u8bba\u7ec4\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01", false)
        }
    }

    private fun handleCreateGroupResult(adapter: OrgAdapter, integer: Int?) {
        if (integer == null) {
            return
        }
        if (integer == 1) {
            (adapter.context as BaseActivity).showHint(ResourceUtils.getFormattedString(StringRes.create_session_result), false)
        } else if (integer == 2) {
            (adapter.context as BaseActivity).showHint("\u6ca1\u6709\u6743\u9650\u521b\u5efa\u7fa4/\u8ba8\u8bba\u7ec4\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\uff01", false)
        }
    }

    /**
     * Maps the check state from getDeptCheckState or getUserCheckState to one of three bitmaps: 0,
     * 1, or anything else.
     */
    private fun setCheckIcon(imageView: ImageView, type: Int) {
        imageView.setImageBitmap(
                when (type) {
                    0 -> ChatViewUtils.dialIcon
                    1 -> ChatViewUtils.smsIcon
                    else -> ChatViewUtils.copyIcon
                }
        )
    }

    private fun bindSecondDeptViewHolder(holder: DepartmentSecondViewHolder, uiDepartmentNode: UIDepartmentNode, rootDepartmentNode: Pair<Int, *>) {
        holder.iconView.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
        holder.iconView.setTag(uiDepartmentNode)
        holder.iconView.setTag(IdRes.item_pair_tag, rootDepartmentNode)
        // The listener is cleared when selection is off, so the hidden icon takes no taps from a
        // reused holder.
        holder.iconView.setOnClickListener(if (selectionEnabled) this else null)
        if (selectionEnabled) {
            setCheckIcon(holder.iconView, getDeptCheckState(uiDepartmentNode))
        }
        holder.titleView.text = uiDepartmentNode.name()
        holder.container.setTag(uiDepartmentNode)
        holder.container.setTag(IdRes.item_pair_tag, rootDepartmentNode)
        holder.container.setOnClickListener(this)
        // The long-click listener is set or cleared on every bind, so a recycled view does not
        // keep an earlier row's setting.
        holder.container.setOnLongClickListener(if (canLongPressDept(uiDepartmentNode.deptId())) this else null)
    }

    private fun bindDeptViewHolder(holder: DepartmentViewHolder, uiDepartmentNode: UIDepartmentNode, rootDepartmentNode: Pair<Int, *>) {
        holder.arrowView.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
        holder.arrowView.setTag(uiDepartmentNode)
        holder.arrowView.setTag(IdRes.item_pair_tag, rootDepartmentNode)
        holder.arrowView.setOnClickListener(if (selectionEnabled) this else null)
        if (selectionEnabled) {
            setCheckIcon(holder.arrowView, getDeptCheckState(uiDepartmentNode))
        }
        holder.titleView.text = uiDepartmentNode.name()
        // The expand/collapse bitmaps were decoded once in init and are shared by all department
        // rows.
        holder.iconView.setImageBitmap(if (uiDepartmentNode.expand) expandedIcon else collapsedIcon)
        holder.container.setTag(uiDepartmentNode)
        holder.container.setTag(IdRes.item_pair_tag, rootDepartmentNode)
        holder.container.setOnClickListener(this)
        holder.container.setOnLongClickListener(if (canLongPressDept(uiDepartmentNode.deptId())) this else null)
    }

    /**
     * UIModel.removeUsersToUndefineIfNeeded runs before the node is built. A matching entId and
     * deptId reuses the existing node; otherwise a new root is created. No refresh is sent, so the
     * caller must notify the adapter.
     */
    fun updateRootDepartment(uiDepartmentInfo: UIDepartmentInfo) {
        UIModel.removeUsersToUndefineIfNeeded(uiDepartmentInfo)
        if (rootNode.entId() == uiDepartmentInfo.entId && rootNode.deptId() == uiDepartmentInfo.deptId) {
            rootNode.init(uiDepartmentInfo)
        } else {
            rootNode = UIDepartmentNode.create(uiDepartmentInfo)
        }
        // The root always starts expanded, and its size is recomputed so getItemCount matches the
        // new tree.
        rootNode.expand = true
        rootNode.updateUISize()
    }

    override fun getItemCount(): Int {
        return rootNode.uiSize
    }

    override fun getItemViewType(position: Int): Int {
        return rootNode.get(position).first
    }

    fun toggleDepartment(uiDepartmentNode: UIDepartmentNode) {
        uiDepartmentNode.expand = !uiDepartmentNode.expand
        // Size is recomputed from the root after the flip, so a nested toggle also changes the
        // total row count.
        rootNode.uiSize = rootNode.size(0, 2)
        notifyDataSetChanged()
    }

    /**
     * A wrong cast or an out-of-range position is only logged. The holder then keeps whatever it
     * showed before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val rootDepartmentNode = rootNode.get(position)
            if (holder is DepartmentViewHolder) {
                bindDeptViewHolder(holder, rootDepartmentNode.second as UIDepartmentNode, rootDepartmentNode)
            } else if (holder is DepartmentSecondViewHolder) {
                bindSecondDeptViewHolder(holder, rootDepartmentNode.second as UIDepartmentNode, rootDepartmentNode)
            } else if (holder is DepartmentUserViewHolder) {
                bindUserViewHolder(holder, rootDepartmentNode.second as UISimpleUserInfo, rootDepartmentNode)
            }
        } catch (e: ClassCastException) {
            Logger.error(e)
        } catch (e: IndexOutOfBoundsException) {
            Logger.error(e)
        }
    }

    /**
     * A department_container tap always toggles expansion first. It then falls through to the when
     * block, where, if selection is on, eventHelper also gets onSelectionClick for the same tap.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == IdRes.department_container) {
            val node = v.tag as UIDepartmentNode
            toggleDepartment(node)
            if (eventHelper != null) {
                eventHelper!!.onDeptArrowClick(v, rootNode.entId(), node)
            }
        }
        when {
            // With selection off, only departmentLayout and container_head_and_info taps open
            // something. Other ids, including department_container, stop here.
            !selectionEnabled -> {
                if (id == IdRes.departmentLayout) {
                    val node = v.tag as UIDepartmentNode
                    if (interruptListener != null) {
                        interruptListener!!.onDeptInterrupt(rootNode.entId(), node.deptId())
                    } else {
                        AppNavigator.openDept(context, rootNode.entId(), node.deptId())
                    }
                } else if (id == IdRes.container_head_and_info) {
                    val info = v.tag as UISimpleUserInfo
                    // Called before opening or handing off the user.
                    OrgFragment.rememberUserInfo(info)
                    if (interruptListener != null) {
                        interruptListener!!.onUserInterrupt(info.gid)
                    } else {
                        AppNavigator.openUser(context, info.gid, 3, info.deptId)
                    }
                }
            }
            eventHelper != null -> eventHelper!!.onSelectionClick(v, rootNode.entId())
        }
    }

    /**
     * View types come from the first value of rootNode's Pair. Types 0 and 2 both use the user
     * holder; setIndent gets false for 0 and true for 2. Any other type leaves viewHolder null and
     * throws at the !! below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        when (viewType) {
            0 -> {
                viewHolder = DepartmentUserViewHolder.create(context, parent)
                viewHolder.setIndent(viewType == 2)
            }
            1 -> viewHolder = DepartmentViewHolder.create(context, parent)
            2 -> {
                viewHolder = DepartmentUserViewHolder.create(context, parent)
                viewHolder.setIndent(viewType == 2)
            }
            3 -> viewHolder = DepartmentSecondViewHolder.create(context, parent)
        }
        return viewHolder!!
    }

    override fun onLongClick(v: View): Boolean {
        val id = v.id
        if (id == IdRes.department_container || id == IdRes.departmentLayout) {
            val node = v.tag as UIDepartmentNode
            // Favorite status is read when the menu opens; the third option's label and action
            // both depend on it.
            val isFreqDept = YDApiClient.getModelManager().collectionModel.isFreqDept(node.deptId())
            val collectString = if (isFreqDept) ResourceUtils.getFormattedString(StringRes.remove_freq_dept) else ResourceUtils.getFormattedString(StringRes.add_freq_dept)
            val options = ArrayList<String>()
            options.add(ResourceUtils.getFormattedString(StringRes.create_dept_session))
            options.add(ResourceUtils.getFormattedString(StringRes.create_dept_group))
            options.add(collectString)
            val dialog = ListDialog(context, options)
            val adapter = this
            dialog.setItemClickListener { s -> onLongPressOption(dialog, options, node, isFreqDept, adapter, s) }
            dialog.show()
        }
        // Returning true for every id consumes every long press, even when no menu was shown.
        return true
    }

    // Check states: 0 = unchecked, 1 = checked, 2 = fixed
    fun getDeptCheckState(node: UIDepartmentNode): Int {
        // With neither select mode on, a department's state comes from its users. For example,
        // users A fixed, B selected, C unselected returns 0 at C. With only A fixed and B
        // selected, it returns 1. With every user fixed, it returns 2. No users, or more users
        // than maxSelectCount, gives 0.
        return if (!userSelectMode && !deptSelectMode) {
            if (node.userSize() == 0) {
                0
            } else if (node.userSize() > maxSelectCount) {
                0
            } else {
                var someSelected = false
                // The !! throws if getUsers returns null while userSize is nonzero.
                for (user in node.getUsers()!!) {
                    if (isFixedGid(user.gid)) {
                        continue
                    }
                    if (isSelectedGid(user.gid)) {
                        someSelected = true
                    } else {
                        return 0
                    }
                }
                if (someSelected) 1 else 2
            }
        } else {
            if (selectedDeptIds.contains(node.deptId())) {
                1
            } else if (isFixedGid(node.deptId())) {
                2
            } else {
                0
            }
        }
    }

    fun getUserCheckState(gid: Long): Int {
        return when {
            isFixedGid(gid) -> 2
            isSelectedGid(gid) -> 1
            else -> 0
        }
    }

    /**
     * Stores the caller's lists as given, not copies, and rebinds every row so check icons appear.
     */
    fun enableSelection(selectedGids: List<Long>, fixedGids: List<Long>, selectedDeptIds: MutableList<Long>, maxCount: Int) {
        selectionEnabled = true
        maxSelectCount = maxCount
        this.selectedGids = selectedGids
        this.fixedGids = fixedGids
        this.selectedDeptIds = selectedDeptIds
        notifyDataSetChanged()
    }
}
