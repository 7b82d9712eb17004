/*
 * Shows a grid of apps as one row of an outer list: the holder's root view is itself a
 * three-column RecyclerView. Its AppItemGridAdapter is built on the first bind and reused
 * afterwards. Each bind reads appGridInfo for edit mode, removability and the app list, refreshes
 * unread notices outside edit mode, reconfigures the drag helper and redraws the grid. appGridInfo
 * must be assigned before bind is called, and clicks are forwarded through listener fields that
 * are read at click time.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import appgrid.AppGridInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.item.AppNotice
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.AppItemGridAdapter
import im.xinda.youdu.ui.adapter.OnItemClickListener
import im.xinda.youdu.ui.adapter.OnItemFloatListener
import im.xinda.youdu.ui.adapter.OnItemLongClickListener
import im.xinda.youdu.ui.decorations.GridDecoration
import im.xinda.youdu.ui.decorations.GridTouchHelperCallback
import im.xinda.youdu.ui.widget.AppItemView

class AppGridViewHolder(private val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView) {

    /**
     * Null until the first bind creates it; callers can read it, but only this class assigns it.
     */
    var adapter: AppItemGridAdapter? = null
        private set
    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null
    var itemFloatListener: OnItemFloatListener? = null
    /**
     * Snapshot of app notices used for unread badges; bind replaces it only outside edit mode, so
     * edit mode keeps the last snapshot.
     */
    var appNotices: List<AppNotice>? = null
        private set
    var items: List<AppInfo>? = null
    private val spanCount = 3
    /**
     * Stays null unless appGridInfo was removable on the first bind, and every later use checks it
     * for null.
     */
    private var touchCallback: GridTouchHelperCallback?=null
    var editable = true
    private var itemWidth = 0
    /**
     * Must be set before bind; reading it while uninitialized throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appGridInfo: AppGridInfo

    init {
        // Three spans means three apps per grid line; spanCount also feeds the item width computed
        // below.
        val layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.setBackgroundColor(Color.WHITE)
        // The item width below uses integer division: for example, a 1080 px screen at density 3
        // gives (1080 - 6) / 3 = 358 px per item.
        recyclerView.addItemDecoration(GridDecoration())
        // Screen width minus the 1dp dividers between columns, split evenly
        itemWidth = (DisplayUtils.getScreenWidth(recyclerView.context)
                - DisplayUtils.dpToPx(recyclerView.context, (spanCount - 1) * 1.0f)) / spanCount
    }

    fun bind() {
        // The adapter, listeners and drag helper are created only once, so isRemovable and
        // editable are read for them only on the first bind.
        if (adapter == null) {
            adapter = AppItemGridAdapter(recyclerView.context, null, false).apply {
                itemHelper = (object : AppItemGridAdapter.OnAppItemHelper {
                    override fun getOpType(appId: String): AppItemView.Type {
                        // Every app gets the same operation: Remove in edit mode for removable
                        // grids, Add in edit mode otherwise, and None outside edit mode; appId is
                        // not consulted.
                        return if (appGridInfo.isEditMode) {
                            if (appGridInfo.isRemovable) {
                                AppItemView.Type.Remove
                            } else {
                                AppItemView.Type.Add
                            }
                        } else {
                            AppItemView.Type.None
                        }
                    }

                    override fun getUnreadCount(appId: String): Int {
                        // Badges are suppressed while editing; otherwise the count comes from the
                        // notice snapshot taken in bind.
                        return if (appGridInfo.isEditMode) {
                            0
                        } else UIModel.getAppUnreadSizeBy(appNotices, appId)
                    }
                })
                // Inside apply this assigns the adapter's listener, which forwards to this
                // holder's itemClickListener as it is at click time, so setting the holder's
                // listener later still works.
                itemClickListener = OnItemClickListener { appId -> dispatchItemClick(this@AppGridViewHolder, appId) }
                showNewTag = editable
                // Same forwarding for long clicks; if the holder's listener is null, the long
                // click is ignored.
                itemLongClickListener = (object : OnItemLongClickListener {
                    override fun onItemLongClick(appId: String) {
                        if (this@AppGridViewHolder.itemLongClickListener != null) {
                            this@AppGridViewHolder.itemLongClickListener!!.onItemLongClick(appId)
                        }
                    }
                })
            // The adapter is attached first, then itemSize receives the width computed in init.
            recyclerView.adapter = this
                itemSize = itemWidth
            }
            // Drag sorting is only available for removable apps
            if (appGridInfo.isRemovable) {
                // Kept in touchCallback so later binds can reconfigure this helper without
                // attaching a second one.
                touchCallback = GridTouchHelperCallback(adapter!!)
                ItemTouchHelper(touchCallback!!).attachToRecyclerView(recyclerView)
            }
        }
        if (touchCallback != null) {
            // On every bind, long-press drag follows edit mode, and the float listener and active
            // item state are then reset.
            touchCallback!!.setLongPressDragEnabled(appGridInfo.isEditMode)
        }
        if (touchCallback != null) {
            touchCallback!!.setListener(itemFloatListener)
        }
        if (touchCallback != null) {
            touchCallback!!.resetActiveItem(recyclerView.context)
        }
        // Notices are refreshed before appInfos is set and the grid is redrawn, so badge counts
        // read during the redraw come from the new copy.
        if (!appGridInfo.isEditMode) {
            appNotices = YDApiClient.getModelManager().collectionModel.getAppNoticeCopy()
        }
        // Edit mode is set before the app list, so items drawn from the new list already use the
        // right mode.
        adapter!!.editMode = appGridInfo.isEditMode
        adapter!!.appInfos = appGridInfo.appInfos
        val count: Int = adapter!!.getItemCount()
        val lp: RecyclerView.LayoutParams = recyclerView.getLayoutParams() as RecyclerView.LayoutParams
        val line: Int = count / appGridInfo.columnCount
        val remainder = count % appGridInfo.columnCount
        // Height always wraps content, so the grid grows to show every line of apps instead of
        // scrolling.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        recyclerView.layoutParams = lp
        adapter?.notifyDataSetChanged()
        // Refresh once more after a short delay
        TaskManager.getMainExecutor().postDelayed(object: Task(){
            override fun run() {
                adapter!!.notifyDataSetChanged()
            }
        }, 2000)

    }

    companion object {
        /**
         * Passes the click on only when the holder has a listener; otherwise the click is dropped.
         */
        private fun dispatchItemClick(holder: AppGridViewHolder, appId: String?) {
            if (holder.itemClickListener != null) {
                holder.itemClickListener!!.onItemClick(appId)
            }
        }

        fun create(context: Context,parent:ViewGroup): AppGridViewHolder {
            // No layout is inflated: the RecyclerView built here is the whole row, matching the
            // parent's width and wrapping its height.
            val itemView = RecyclerView(context)
            itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
            return AppGridViewHolder(itemView)
        }
    }

}
