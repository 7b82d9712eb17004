/*
 * Lays out app entries in a three-column grid and pads the item count with hidden cells so that
 * the last row is always full. When editMode is on, drag moves reorder appInfos in place through
 * ItemTouchHelperAdapter. Each bind asks itemHelper for the app's edit operation icon or its
 * unread count, so itemHelper must be set before the first bind. The view tag holds the app id,
 * and onClick and onLongClick read it back to call the listener fields. A "ShortCutMore" entry
 * gets a fixed icon and, when the collection model reports new apps, shows a new-app tip in place
 * of its title.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.viewholders.AppItemViewHolder
import im.xinda.youdu.ui.helper.ItemTouchHelperAdapter
import im.xinda.youdu.ui.widget.AppItemView
import java.util.Collections
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.drawable as DrawableRes

class AppItemGridAdapter(private var context: Context, var appInfos: List<AppInfo>?, edit: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, ItemTouchHelperAdapter, View.OnLongClickListener {
    var editMode = edit
    /**
     * When this is positive, it is applied as both width and height when a cell is created; the
     * default 0 keeps the view's own size. It affects only holders created after it is set.
     */
    var itemSize = 0
    private val columns = 3

    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null
    var itemHelper: OnAppItemHelper? = null

    /**
     * This gates only the "NEW" label; unread counts are shown either way.
     */
    var showNewTag: Boolean = true


    /**
     * 接口
     */
    interface OnAppItemHelper {
        fun getOpType(appId: String): AppItemView.Type
        fun getUnreadCount(appId: String): Int
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Outside edit mode the move is refused by returning false, and the list stays unchanged.
        if (!editMode) return false

        // Both ends must index real apps, not padding cells, and appInfos must be non-null here.
        if (fromPosition in 0 until appInfos!!.size && toPosition in 0 until appInfos!!.size) {
            // The item is moved by adjacent swaps. For example, a move from 1 to 4 swaps (1,2),
            // (2,3) and (3,4), so the item ends at 4 and the items between shift back by one.
            // Collections.swap writes through set, so the list must support it.
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(appInfos, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(appInfos, i, i - 1)
                }
            }
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        return false
    }

    /**
     * Swipe-to-dismiss does nothing; items can only be moved.
     */
    override fun onItemDismiss(position: Int) {}

    override fun getItemCount(): Int {
        // Pad up to a whole number of rows
        val size = appInfos?.size ?: 0
        // For example, 7 apps give 7 % 3 = 1, so 7 + 2 = 9 cells are reported and the last two are
        // blank.
        return if (size % columns == 0) size else size + (columns - size % columns)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = AppItemViewHolder.create(context)
        if (itemSize > 0) {
            viewHolder.appItemView.setWidthAndHeight(itemSize)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is AppItemViewHolder) return
        val appItemView = holder.appItemView
        // Positions past the real list are padding cells and are hidden.
        if (position in 0 until appInfos!!.size) {
            val info = appInfos!![position]
            appItemView.setVisibility(View.VISIBLE)
            appItemView.setTitle(info.appName)
            appItemView.setItemBackground(DrawableRes.app_item_background)
            appItemView.tag = info.appId

            if (editMode) {
                appItemView.setOpImageView(itemHelper!!.getOpType(info.appId))
            } else {
                appItemView.setOpImageView(AppItemView.Type.None)
                val newAppIds = YDApiClient.getModelManager().collectionModel.newAppIds
                val unreadCount = itemHelper!!.getUnreadCount(info.appId)
                // "NEW" shows only when there are no unread messages, the flag is on and the app
                // is listed as new. Otherwise the unread count is shown, including 0.
                if (unreadCount == 0 && showNewTag && newAppIds.contains(info.appId)) {
                    appItemView.setUnreadText("  NEW  ")
                } else {
                    appItemView.setUnreadSize(unreadCount)
                }
            }

            appItemView.setOnClickListener(this)
            appItemView.setOnLongClickListener(this)

            if (info.appId == "ShortCutMore") {
                appItemView.icon.setImageResource(DrawableRes.app_more_icon)
                val padding = DisplayUtils.dpToPx(context, 5f)
                appItemView.icon.setPadding(padding, padding, padding, padding)
                appItemView.text.setTextColor(ResourceUtils.getColor(ColorRes.app_more_text))
                val hasNewApp = YDApiClient.getModelManager().collectionModel.hasNewApp()
                if (hasNewApp) {
                    appItemView.text.visibility = View.GONE
                    appItemView.newAddedTip.visibility = View.VISIBLE
                } else {
                    appItemView.text.visibility = View.VISIBLE
                    appItemView.newAddedTip.visibility = View.GONE
                }
                appItemView.newAppIv.visibility = View.GONE
            } else {
                // The padding, color and visibilities are reset because a recycled view may have
                // been the "ShortCutMore" cell, which has 5dp padding and different text.
                appItemView.icon.setPadding(0, 0, 0, 0)
                appItemView.text.setTextColor(ResourceUtils.getColor(ColorRes.app_title_text))
                ImageLoader.getInstance().loadAppSessionIcon(appItemView.icon, info.appId)
                appItemView.text.visibility = View.VISIBLE
                appItemView.newAddedTip.visibility = View.GONE
                appItemView.newAppIv.visibility = View.GONE
            }

        } else {
            appItemView.setVisibility(View.GONE)
        }
    }

    override fun onClick(v: View) {
        // A view without a string tag is ignored.
        val appId = v.tag as String? ?: return
        itemClickListener?.onItemClick(appId)
    }

    override fun onLongClick(v: View): Boolean {
        val appId = v.tag as String? ?: return false
        // Long clicks reach the listener only outside edit mode. The method always returns false,
        // reporting the event as not consumed.
        if (!editMode) {
            itemLongClickListener?.onItemLongClick(appId)
        }
        return false
    }
}
