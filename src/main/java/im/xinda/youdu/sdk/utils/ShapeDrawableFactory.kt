package im.xinda.youdu.sdk.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Stateless, so the shared instance can be used from anywhere. Each call returns a new drawable.
 */
object ShapeDrawableFactory {

    /**
     * The fill defaults to 0, which is fully transparent ARGB, so only the stroke shows.
     */
    fun createStrokeDrawable(color: Int = 0, radius: Float, strokeColor: Int, strokeWidth: Int): Drawable {
        val gd = GradientDrawable()

        gd.setColor(color)
        gd.cornerRadius = radius
        // Stroke width is in pixels.
        gd.setStroke(strokeWidth, strokeColor)

        return gd
    }

    fun createRoundDrawable(color: Int, radius: Float): Drawable {
        val gd = GradientDrawable()

        gd.setColor(color)
        gd.cornerRadius = radius

        return gd
    }
}
