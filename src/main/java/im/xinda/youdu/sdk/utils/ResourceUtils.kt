/*
 * Converts sp and dp sizes to pixels and reads colors, drawables, bitmaps, strings, dimensions and
 * string arrays through the application context held by YDApiClient. Every member reads that
 * shared context, so it must be set before any call. String lookups go through
 * LanguageUtil.formatText rather than plain resources.
 */
package im.xinda.youdu.sdk.utils

import android.graphics.drawable.BitmapDrawable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import im.xinda.youdu.sdk.impl.YDApiClient

object ResourceUtils {
    @JvmStatic
    fun sp2px(spValue: Float): Int {
        // scaledDensity includes the user's font scale, so sp sizes follow the system text-size
        // setting.
        val fontScale: Float = YDApiClient.context.resources.displayMetrics.scaledDensity
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (spValue * fontScale + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2px(dpValue: Float): Int {
        val kitScreenDensity: Float = YDApiClient.context.resources.displayMetrics.density
        return (dpValue * kitScreenDensity + 0.5f).toInt()
    }

    @JvmStatic
    fun getColor(@ColorRes id: Int) = ContextCompat.getColor(YDApiClient.context, id)

    @JvmStatic
    fun getDrawable(@DrawableRes id: Int) = ContextCompat.getDrawable(YDApiClient.context, id)!!

    @JvmStatic
    fun getBitmap(@DrawableRes id: Int) =
        (ContextCompat.getDrawable(YDApiClient.context, id) as BitmapDrawable).bitmap

    @JvmStatic
    fun getFormattedString(@StringRes id: Int, vararg values: Any?) =
        LanguageUtil.formatText(YDApiClient.context, id, *values)

    @JvmStatic
    fun getString(@StringRes id: Int, vararg values: Any?) = getFormattedString(id, *values)

    @JvmStatic
    fun getDimension(@DimenRes id: Int) = getDimension2(id)

    @JvmStatic
    fun getDimension2(@DimenRes id: Int) = YDApiClient.context.resources.getDimension(id)

    @JvmStatic
    fun getStringArray(@ArrayRes id: Int) =
        YDApiClient.context.resources.getStringArray(id)
}
