package im.xinda.youdu.ui.decorations

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a line of the given colour and height (px) under every row but the last, inset by
 * marginStart and marginEnd (px) from the list's sides.
 */
class SimpleDividerItemDecoration(
    color: Int,
    private val height: Int,
    private val marginStart: Int,
    private val marginEnd: Int
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.set(0, 0, 0, if (position != RecyclerView.NO_POSITION && position < count - 1) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= count - 1) continue
            val top = child.bottom.toFloat()
            c.drawRect(
                (parent.paddingLeft + marginStart).toFloat(), top,
                (parent.width - parent.paddingRight - marginEnd).toFloat(), top + height, paint
            )
        }
    }
}
