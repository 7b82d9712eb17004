/*
 * Gives grid items a lifted look while ItemTouchHelper drags them. On each drag frame, onChildDraw
 * brings the RecyclerView in front of its siblings. When the drag state and the item's scale
 * disagree, it calls setItemScaled, which enlarges the item, shrinks its inner layout back,
 * toggles the shadow and swaps the operation icon. The lifted holder is kept in activeHolder so
 * resetActiveItem can undo the scaling from outside, and the listener hears of every change.
 */
package im.xinda.youdu.ui.decorations

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.viewholders.AppItemViewHolder
import im.xinda.youdu.ui.helper.ItemTouchHelperAdapter
import im.xinda.youdu.ui.helper.SimpleItemTouchHelperCallback
import im.xinda.youdu.ui.utils.ViewAnimations
import im.xinda.youdu.ui.widget.AppItemView
import im.xinda.youdu.ui.adapter.OnItemFloatListener

class GridTouchHelperCallback(adapter: ItemTouchHelperAdapter) : SimpleItemTouchHelperCallback(adapter) {

    private var listener :OnItemFloatListener? = null

    /**
     * True while an item is scaled up; the listener receives its negation.
     */
    private var active: Boolean = false
    private var activeHolder: AppItemViewHolder? = null

    private fun setItemScaled(context: Context, holder: AppItemViewHolder, scaled: Boolean) {

        // Enlarge the item by 16dp while keeping its content at the original size
        val scaleRatio =  if(scaled) 1.0f*holder.itemView.width/(holder.itemView.width - DisplayUtils.dpToPx(context, 16f)) else 1.0f

        holder.appItemView.mainLl.scaleX = 1/scaleRatio
        holder.appItemView.mainLl.scaleY = 1/scaleRatio

        holder.itemView.scaleX = scaleRatio
        holder.itemView.scaleY = scaleRatio


        if (scaled) {
            active = true
            holder.appItemView.shadowBG.visibility = View.VISIBLE
            ViewAnimations.fadeIn(holder.appItemView.shadowBG, 200)
            holder.appItemView.setOpImageView(AppItemView.Type.None)
        } else {
            active = false
            holder.appItemView.shadowBG.visibility =  View.GONE
            holder.appItemView.setOpImageView(AppItemView.Type.Remove)
        }

        // Reports true when no item is lifted and false while one is.
        listener?.onFloatChanged(!active)
    }

    fun setListener(listener: OnItemFloatListener?) {
        this.listener = listener
    }

    /**
     * Unscales the last recorded holder; does nothing if none was recorded.
     */
    fun resetActiveItem(context: Context){
        activeHolder?.let { setItemScaled(context, it, false) }
    }



    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {

        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            val parent = recyclerView.parent as ViewGroup
            val childCount = parent.childCount
            // 当前拖拽的child已经不是父布局的最后一个child，也就是说，还有一些child被遮挡住了
            if (parent.getChildAt(childCount - 1) != recyclerView) {
                // 将当前拖拽的child提前到最后一个
                recyclerView.bringToFront()
            }
            if (viewHolder is AppItemViewHolder) {
                // Scales only on a change of state: up once when a drag starts on an unscaled
                // item, and down once when it ends on a scaled one. Later frames therefore do not
                // repeat the work.
                if (isCurrentlyActive && viewHolder.itemView.scaleX == 1.0f || !isCurrentlyActive && viewHolder.itemView.scaleX != 1.0f) {

                    activeHolder  = if(isCurrentlyActive) viewHolder else null
                    setItemScaled(recyclerView.context, viewHolder, isCurrentlyActive)
                }
            }
        }

        // Always passed on to the superclass, for drag and other action states alike.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
