/*
 * Draws a red dot with a white ring, centred in the padded area and sized by the view's own
 * bounds. onSizeChanged sets the radius to half the smaller side. onMeasure makes the wrap width
 * follow the resolved height, so a view whose height is pinned to a text line stays square and
 * grows with the font. onDraw paints the full circle in white, then a smaller red circle on top.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import im.xinda.youdu.sdk.utils.ViewUtils

/**
 * 显示一个小红点（随字体变大而变大）。
 * Usage:
 *
 * <pre>
 * <![CDATA[
 * <im.xinda.youdu.ui.widget.RedDotView
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     android:layout_alignBottom="@id/yourTextView"
 *     android:layout_alignTop="@id/yourTextView"
 *     android:layout_centerVertical="true"
 *     android:layout_toLeftOf="@id/yourTextView"
 *     android:layout_toStartOf="@id/yourTextView" />
 *     ]]>
</pre> *
 */
class RedDotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * One shared paint whose colour is switched between the ring and the fill on each draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val fillColor = Color.parseColor("#FF1A1A") // 填充颜色

    private val ringColor = Color.parseColor("#FFFFFF") // 边界颜色（描边）

    private val borderWidth = ViewUtils.dpToPx(1.5f) // 描边宽度

    /**
     * The radius stays 0 until the first size change, so nothing is drawn before layout.
     */
    private var radius: Float = 0.toFloat()

    init {
        paint.color = fillColor
        paint.style = Paint.Style.FILL
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (visibility != View.VISIBLE) {
            return
        }

        if (radius <= 0f) {
            return
        }

        // The circle is centred in the padded content area, while the radius comes from the full
        // width and height.
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2.0f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2.0f
        paint.color = ringColor
        canvas.drawCircle(cx, cy, radius, paint)
        paint.color = fillColor
        // The red fill is shrunk by 1.5dp, so only that much of the white circle shows as the
        // ring.
        canvas.drawCircle(cx, cy, radius - borderWidth, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The wrap height is padding plus the current diameter, and the wrap width follows the
        // resolved content height. resolveSize still honours exact or at-most specs.
        val defaultHeight = (paddingTop + paddingBottom + radius * 2).toInt()
        // While the radius is still 0, wrap content yields only the vertical padding. An exact or
        // at-most spec overrides the default.
        val resolvedHeight = resolveSize(defaultHeight, heightMeasureSpec)
        // Example: with no padding and a resolved height of 40, the default width is 40, so the
        // later radius is 20.
        val defaultWidth = paddingLeft + paddingRight + resolvedHeight - paddingTop - paddingBottom

        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolvedHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Half the smaller side: with w 44 and h 40, the radius is 20.
        radius = Math.min(w, h) / 2.0f
    }
}
