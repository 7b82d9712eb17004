package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.ViewUtils

/**
 * View that draws a tiled text watermark over its area when watermarking is
 * enabled in the settings.
 */
class WaterMarkView : View {
    /** Cached watermark tile, rebuilt when the text size, color or text change. */
    private var watermarkBitmap: Bitmap? = null

    /** Watermark tile color; any change rebuilds [watermarkBitmap]. */
    var waterMarkColor: Int = DEFAULT_COLOR
        set(value) {
            field = value
            rebuildBitmap()
        }

    /** Watermark label, cut to 36 characters; filled from the account's display name when blank. */
    var waterMarkText: String =""
        set(value) {
            // For example, a 40-character value keeps only its first 36 characters.
            field = if (value.length > 36) {
                value.substring(0, 36)
            } else {
                value
            }

            rebuildBitmap()
        }

    /** Watermark tile text size in sp. */
    var textSizeSp: Float = 13f
        set(value) {
            field = value
            rebuildBitmap()
        }
    private val paint = Paint()

    /** Colours of the two marker points that onDraw paints 48dp from the top: left and right. */
    private var leftColor: Int = 0
    private var rightColor: Int = 0

    fun setBuin(buin: Int) {
        leftColor = buin
    }

    fun setGid(gid: Int) {
        rightColor = gid
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Needed so that onDraw is called
        setWillNotDraw(false)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)
    }

    private fun rebuildBitmap() {
        watermarkBitmap = ChatViewUtils.createWatermarkBitmap(waterMarkText, ViewUtils.spToPx(textSizeSp), waterMarkColor)
        invalidate()
    }

    /**
     * Initial property values build no tile; only this method or a setter creates one. When
     * enabled, an existing tile is kept as is. When disabled, the tile is dropped and the view
     * redrawn only if one existed.
     */
    fun updateWaterMark() {
        if (YDApiClient.modelManager.settingModel.isOpenWaterMark) {
            watermarkBitmap = if (watermarkBitmap == null) {
                ChatViewUtils.createWatermarkBitmap(waterMarkText, ViewUtils.spToPx(textSizeSp), waterMarkColor)
            } else {
                return
            }
            invalidate()
        }else{
            if (watermarkBitmap != null) {
                watermarkBitmap = null
                invalidate()
            }
        }
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        // The values are drawn as opaque colours; the right point sits on the last pixel column of
        // the screen width, not of this view's own width.
        val markY = 48 * resources.displayMetrics.density
        paint.color = Color.BLACK or leftColor
        c.drawPoint(0f, markY, paint)
        paint.color = Color.BLACK or rightColor
        c.drawPoint(resources.displayMetrics.widthPixels - 1f, markY, paint)
        if (waterMarkText.isBlank()) {
            if (YDApiClient.modelManager.settingModel.isOpenWaterMark) {
                // Assigning the text rebuilds the tile and invalidates, so tiles appear on the
                // next pass; this pass draws nothing.
                waterMarkText = ChatViewUtils.getAccountDisplayName()
            }
            return
        }

        // With no tile built yet, nothing is drawn even when text is set.
        val bitmap = watermarkBitmap ?: return
        if (!YDApiClient.modelManager.settingModel.isOpenWaterMark) return
        ChatViewUtils.drawWatermarkTiles(c, waterMarkText, paint, 0, bitmap)
    }

    companion object {
        /**
         * Alpha 80 of 255 is roughly 31% opacity.
         */
        private val DEFAULT_COLOR: Int = Color.argb(80, 202, 214, 232)

        fun getDefaultColor(): Int = DEFAULT_COLOR
    }
}
