/*
 * Linear layout that paints an optional solid fill and a tiled text watermark in its own onDraw.
 * setWaterMarkText clips the text and requests a redraw. onDraw then fills the color, builds the
 * shared tile bitmap in ImagePresenter on first use, and tiles it before LinearLayout's own
 * drawing.
 */
package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DisplayUtils

class YDLinearLayout : LinearLayout {
    /**
     * Solid fill drawn under the watermark; a value of 0 skips the fill.
     */
    private var backgroundColor = 0
    private var waterMarkColor: Int = WaterMarkView.getDefaultColor()
    private var waterMarkText: String? = null

    private val paint = Paint()

    private fun applyWaterMark(
        text: String?,
        color: Int,
    ) {
        backgroundColor = color
        waterMarkText = text?.let {
            // Cuts the text to 36 characters, then drops one trailing character at a time while
            // DisplayUtils.getTextWidth exceeds 36.
            val clipped = if (it.length > 36) it.substring(0, 36) else it
            // Shrink until its measured length is at most 36
            var s = clipped
            while (DisplayUtils.getTextWidth(s) > 36) {
                s = s.substring(0, s.length - 1)
            }
            s
        }
        invalidate()
    }

    override fun onDraw(c: Canvas) {
        if (backgroundColor != 0) {
            paint.color = backgroundColor
            c.drawRect(0f, 0f, c.width.toFloat(), c.height.toFloat(), paint)
        }
        waterMarkText?.let {
            // Build the shared watermark tile bitmap once, then tile it across the canvas
            val text = it
            // The tile is cached in the shared ImagePresenter.WaterMarker, so the first text drawn
            // fixes the tile image and later texts reuse it.
            if (ImagePresenter.WaterMarker == null) {
                ImagePresenter.WaterMarker = ChatViewUtils.createWatermarkBitmap(
                    text,
                    DisplayUtils
                        .dpToSp(getContext(), 13f).toFloat(),
                    waterMarkColor,
                )
            }
            ChatViewUtils.drawWatermarkTiles(c, text, paint, 0, ImagePresenter.WaterMarker)
        }
        super.onDraw(c)
    }

    /**
     * Always passes color 0, so calling this clears any background fill.
     */
    fun setWaterMarkText(text: String?) {
        applyWaterMark(text, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
