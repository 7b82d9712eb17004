package theme

import android.content.Context
import android.util.TypedValue

object ThemeUtils {
    /**
     * The colour the context's theme gives the attribute, or null when the theme has none or the
     * value is not a colour.
     */
    fun resolveAttr(context: Context, attr: Int): Int? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        return if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) value.data else null
    }
}
