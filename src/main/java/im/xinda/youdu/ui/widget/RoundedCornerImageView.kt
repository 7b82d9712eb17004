package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView that clips its content to a rounded rectangle with a uniform
 * corner radius.
 */
class RoundedCornerImageView : AppCompatImageView {

    /** Rounded-rect clip path, rebuilt when the size or the radius changes. */
    private var roundedPath: Path? = null

    /** Corner radius in pixels. */
    private var cornerRadiusPx = 0f

    /**
     * Only constructors taking a non-null AttributeSet exist, so this view is created from layout
     * XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // ---- Rounded corner configuration ----

    /**
     * Uniform corner radius (in pixels) on all four corners; 0 gives square corners.
     */
    var roundedRectCornerRadiusPx: Float
        get() = cornerRadiusPx
        set(value) {
            cornerRadiusPx = value
            // Rebuilds with the current width and height. Before the first layout these are 0, and
            // onSizeChanged rebuilds again with the real size.
            rebuildRoundedPath()
        }

    // ---- Drawing ----

    override fun onDraw(canvas: Canvas) {
        // Clip the image to a rounded rectangle before drawing
        roundedPath?.let { canvas.clipPath(it) }
        // The clip is applied before super.onDraw, so the drawable is painted inside the path.
        // While roundedPath is null, nothing is clipped.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The new size is passed explicitly rather than read back from width and height.
        rebuildRoundedPath(w, h)
    }

    private fun rebuildRoundedPath(
        w: Int? = null,
        h: Int? = null,
    ) {
        roundedPath =
            Path().apply {
                // The eight radii are x/y pairs for the four corners. All are cornerRadiusPx, so
                // every corner gets the same circular rounding.
                addRoundRect(
                    0f,
                    0f,
                    w?.toFloat() ?: width.toFloat(),
                    h?.toFloat() ?: height.toFloat(),
                    floatArrayOf(
                        cornerRadiusPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                        cornerRadiusPx,
                    ),
                    Path.Direction.CW,
                )
            }
        invalidate()
    }
}
