/*
 * Draws one-pixel grid lines between RecyclerView items placed by a GridLayoutManager or
 * StaggeredGridLayoutManager, and reserves room for them. onDraw runs drawHorizontal, then
 * drawVertical. drawHorizontal puts a line under every attached child, and also one above the
 * first row when drawTop is set. drawVertical puts a line to the right of each child that does not
 * end a row. Both read the span count through getSpanCount and share one divider drawable, whose
 * bounds are reset before each draw.
 */
package im.xinda.youdu.ui.decorations

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import im.xinda.youdu.sdk.utils.getDrawable
import im.xinda.youdu.R.color as ColorResIds

class GridDecoration(
    private var divider: Drawable = getDrawable(ColorResIds.c_divider_line),
    private var drawTop: Boolean = false
) :
    RecyclerView.ItemDecoration() {

    private val dividerWidth = 1
    private val dividerHeight: Int = 1

    /**
     * Returns the manager's span count, or -1 for any other layout manager or none; callers use it
     * as a modulus and bound without checking.
     */
    private fun getSpanCount(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        var spanCount = -1
        if (layoutManager is GridLayoutManager) {
            spanCount = (layoutManager).spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = (layoutManager).spanCount
        }
        return spanCount
    }

    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        val spanCount = getSpanCount(parent)
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)

            val params = child.layoutParams as RecyclerView.LayoutParams

            val left = child.left - params.leftMargin
            // The line runs dividerWidth past the right margin so it also covers the spot where
            // the vertical line sits; for example, a child ending at x=300 gets a line to 301.
            val right: Int = child.right + params.rightMargin + dividerWidth
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + dividerHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)

            // Adapter positions below the span count form the first row, for example 0 to 2 with
            // three spans; their extra line lies just above the child, from top - 1 to top.
            if (drawTop && position < spanCount) {

                val left = child.left - params.leftMargin
                val right: Int = child.right + params.rightMargin + dividerWidth
                val top: Int = child.top - params.topMargin
                val bottom: Int = top - dividerHeight
                divider.setBounds(left, bottom, right, top)
                divider.draw(c)
            }

        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // With a span count of -1, every position modulo -1 is 0, so other layout managers get
            // no vertical lines.
            if ((parent.getChildAdapterPosition(child) + 1) % getSpanCount(parent) == 0) {//如果是最后一列，则不需要绘制右边
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.top - params.topMargin
            val bottom: Int = child.bottom + params.bottomMargin
            val left: Int = child.right + params.rightMargin
            val right: Int = left + dividerWidth
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }

    /**
     * Position 5 with three spans is last in a vertical grid because 6 % 3 == 0. In a horizontal
     * staggered grid with 10 items and three spans, only positions from 10 - 1 = 9 qualify.
     */
    private fun isLastSpan(parent: RecyclerView, pos: Int, spanCount: Int, count: Int): Boolean {
        val layoutManager = parent.layoutManager
        return if (layoutManager is GridLayoutManager) {
           return (pos + 1) % spanCount == 0
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val orientation = layoutManager.orientation
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return (pos + 1) % spanCount == 0
            } else {
                return pos >= count - count % spanCount
            }
        } else {
            false
        }

    }

    override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
        val spanCount = getSpanCount(parent)
        val adapter = parent.adapter
        val itemCount = adapter?.itemCount
        // Needs an adapter; the !! throws if parent.adapter is null.
        val isLastSpan = isLastSpan(parent, position, spanCount, itemCount!!)
        if (isLastSpan) {
            outRect.set(0, dividerHeight, 0, dividerHeight)
        } else {
            outRect.set(0, dividerHeight, dividerWidth, dividerHeight)
        }


        // A one-pixel top inset is kept only when drawTop is set, the case in which drawHorizontal
        // also draws above the first row; the right and bottom insets leave a pixel each for the
        // other lines.
        val topInset = if (drawTop) dividerHeight else 0
        outRect.set(0, topInset, dividerWidth, dividerHeight)
    }


    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawHorizontal(c, parent)
        drawVertical(c, parent)
    }
}
