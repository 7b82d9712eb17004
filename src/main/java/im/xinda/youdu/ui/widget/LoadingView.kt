package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import im.xinda.youdu.sdk.utils.DisplayUtils

/**
 * The spinner shown while a pull-to-refresh loads: an arc that turns while the view is shown.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF1E6FD9.toInt()
        style = Paint.Style.STROKE
        strokeWidth = DisplayUtils.dpToPx(context, 2f).toFloat()
    }
    private var angle = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth
        canvas.drawArc(RectF(inset, inset, width - inset, height - inset), angle, 270f, false, paint)
        if (visibility == VISIBLE) {
            angle = (angle + 12f) % 360f
            postInvalidateOnAnimation()
        }
    }
}
