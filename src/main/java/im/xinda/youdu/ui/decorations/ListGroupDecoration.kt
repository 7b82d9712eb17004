/*
 * Draws one-pixel dividers under list rows and reserves a one-pixel bottom offset for them.
 * onDrawOver paints a full-width line in the divider color under each attached child. It then
 * covers the line's left part, dividerInset wide or the holder's getLeft() wide, in the group
 * color so the line looks inset. A GroupAdapter's empty placeholders get a full group-colored line
 * instead. Whether the final row gets a line depends on showLastLine and on whether the adapter is
 * a GroupAdapter.
 */
package im.xinda.youdu.ui.decorations

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.utils.dip2px
import im.xinda.youdu.sdk.utils.getDrawable
import im.xinda.youdu.ui.adapter.base.GroupAdapter
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.ui.adapter.base.OnItemDecoration

class ListGroupDecoration(
    private var dividerInset: Int,
    private var showLastLine: Boolean = true
) : RecyclerView.ItemDecoration() {

    /**
     * Uses a 15dp inset and keeps the last line.
     */
    constructor() : this(dip2px(15f))


    private var dividerDrawable: Drawable = getDrawable(ColorRes.c_divider_line)

    private var groupDividerDrawable: Drawable = getDrawable(ColorRes.c_divider_group_line)

    fun setDividerDrawable(dividerDrawable: Drawable) {
        this.dividerDrawable = dividerDrawable
    }



    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        // Every row but the last gets a pixel below. The last row also gets it when showLastLine
        // is set and the adapter is not a GroupAdapter.
        if ((showLastLine && parent.adapter !is GroupAdapter) || position < (state.itemCount - 1)) {
            outRect.set(0, 0, 0, 1)
        }
    }


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val x1 = parent.paddingLeft
        val x2 = parent.width - parent.paddingRight
        val adapter = parent.adapter as? GroupAdapter

        // Highest child index to draw under. With 5 attached children this is 4, or 3 when a
        // GroupAdapter is used or showLastLine is off, which skips the last attached child.
        val childCount =  if (adapter != null || !showLastLine) parent.childCount - 2 else parent.childCount - 1

        // A negative index means there are too few children to draw any line, for example one
        // child with the last one skipped.
        if (childCount < 0) {
            return
        }

        for (i in 0..childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams
            val y1 = child.bottom + params.bottomMargin
            val y2 = y1 + 1

            val bounds = Rect(x1, y1, x2, y2)

            val viewHolder = parent.getChildViewHolder(child)
            viewHolder ?: continue

            val adapterPosition = viewHolder.adapterPosition

            if (adapter != null && adapter.isEmptyPlaceholder(adapterPosition)) {
                groupDividerDrawable.bounds = bounds
                groupDividerDrawable.draw(c)
            } else {
                dividerDrawable.bounds = bounds
                dividerDrawable.draw(c)

                if (adapter == null){
                    val inset = if(viewHolder is OnItemDecoration) viewHolder.getLeft() else dividerInset
                    groupDividerDrawable.setBounds(x1, y1, x1 + inset, y2)
                    groupDividerDrawable.draw(c)
                } else if(!adapter.isGroupHeaderPosition(adapterPosition) && !adapter.isGroupHeaderPosition(adapterPosition+1)) {

                    val inset = if(viewHolder is OnItemDecoration) viewHolder.getLeft() else dividerInset
                    groupDividerDrawable.setBounds(x1, y1, x1 + inset, y2)
                    groupDividerDrawable.draw(c)
                }
            }

        }
    }
}
