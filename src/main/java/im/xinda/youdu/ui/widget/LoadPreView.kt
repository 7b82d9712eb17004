package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import im.xinda.youdu.sdk.utils.DisplayUtils

/**
 * The pull-to-refresh drop: a dot that stretches down by the delay (in pixels) as the list is
 * pulled. At its longest it lets go and tells the load listener.
 */
class LoadPreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1E6FD9.toInt() }
    private val radius = DisplayUtils.dpToPx(context, 6f).toFloat()
    private val maxBezierLength = 1.5f * DisplayUtils.dpToPx(context, 32f)
    private var delay = 0f
    private var loadListener: (() -> Unit)? = null

    fun getMaxBezierLength(): Float = maxBezierLength

    fun setLoadListener(listener: () -> Unit) {
        loadListener = listener
    }

    fun setDelay(delay: Float) {
        this.delay = delay
        invalidate()
        if (delay >= maxBezierLength) {
            loadListener?.invoke()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        canvas.drawCircle(cx, radius, radius, paint)
        if (delay > 0) {
            val tail = radius * (1f - 0.5f * delay / maxBezierLength)
            canvas.drawOval(RectF(cx - tail, radius, cx + tail, radius + delay), paint)
            canvas.drawCircle(cx, radius + delay, tail, paint)
        }
    }
}
