package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import im.xinda.youdu.sdk.utils.DisplayUtils

/**
 * The end of a pull-to-refresh: a green mark when it succeeded, a red one with the error code
 * when it failed.
 */
class LoadSuccessView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DisplayUtils.dpToPx(context, 12f).toFloat()
        textAlign = Paint.Align.CENTER
    }
    private var success = true
    private var errorCode = 0

    fun setResult(success: Boolean) {
        setStatus(success, 0)
    }

    fun setStatus(success: Boolean, errorCode: Int) {
        this.success = success
        this.errorCode = errorCode
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = if (success) 0xFF43A047.toInt() else 0xFFE53935.toInt()
        val r = minOf(width, height) / 2f
        canvas.drawCircle(width / 2f, r, r, paint)
        if (!success && errorCode != 0) {
            canvas.drawText(errorCode.toString(), width / 2f, 2 * r + paint.textSize, paint)
        }
    }
}
