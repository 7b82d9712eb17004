/*
 * Lays out RecyclerView items left to right and wraps to a new line when the next item would pass
 * the available width. When the width is known, it reports the resulting number of lines to an
 * optional listener. Each layout pass scraps the attached views and then adds, measures and places
 * every item from position 0. The running right edge, the current line's top and the tallest
 * height so far carry the layout state from item to item.
 */
package im.xinda.youdu.ui.utils

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class LineFeedLayoutManager : RecyclerView.LayoutManager() {

    private var onLineListener: OnLineListener? = null

    init {
        // Auto-measure lets the RecyclerView size itself from this layout, which a wrap_content
        // height needs.
        isAutoMeasureEnabled = true
    }

    fun setOnLineListener(onLineListener: OnLineListener?) {
        this.onLineListener = onLineListener
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler,
                                  state: RecyclerView.State) {

        //先remove已存在的view
        detachAndScrapAttachedViews(recycler)

        //当前宽度
        val width = getWidth()

        val childCount = itemCount
        var line = 1

        var firstHeight = 0
        var firstWidth = 0
        // 当前行的顶部位置
        var lineTop = 0
        for (i in 0 until childCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            // 测量子View
            measureChildWithMargins(child, 0, 0)
            // 获取子View的测量宽度
            val childWidth = getDecoratedMeasuredWidth(child)
            // 获取子View的测量高度
            val childHeight = getDecoratedMeasuredHeight(child)

            // firstWidth becomes the right edge of this child on the current line.
            firstWidth += childWidth
            // The second test puts a child alone at the start of a line even when it is wider than
            // the row. Example: at width 300 with widths 120, 120, 120, the third gives 360, so it
            // wraps to x 0, and lineTop grows by the first line's tallest height.
            if (firstWidth <= width || firstWidth == childWidth) { // 未超出父容器或行首，继续同行
                // 摆放view
                layoutDecorated(child,
                    firstWidth - childWidth,
                    lineTop,
                    firstWidth,
                    lineTop + childHeight)
                //记录该行最大高度
                firstHeight = Math.max(firstHeight, childHeight)
            } else {
                // 超出父容器，换行
                if (firstHeight == 0) {
                    // If the finished line had zero height, the new child's own height is used as
                    // the step down.
                    firstHeight = childHeight
                }
                // 更新每行起始浮标
                lineTop += firstHeight
                // 摆放view
                layoutDecorated(child,
                    0,
                    lineTop,
                    childWidth,
                    lineTop + childHeight
                )
                line++
                //记录该行最大高度
                firstHeight = childHeight
                // Restarts the line state from this child, which now fills x 0 to childWidth.
                firstWidth = childWidth
            }
        }

        // 通知行数
        if (width > 0) {
            // Reported only for a positive width, because at width 0 the line-start test gives
            // each item after the first a line of its own.
            onLineListener?.onLineCount(line)
        }
    }

    fun interface OnLineListener {
        fun onLineCount(line: Int)
    }

}
