package im.xinda.youdu.sdk.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/**
 * View visibility, sizes in screen pixels and colours for the screens.
 */
object ViewUtils {

    fun dp(value: Number): Float = value.toFloat() * Resources.getSystem().displayMetrics.density

    fun dpToPx(value: Number): Float = dp(value)

    fun spToPx(value: Number): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), Resources.getSystem().displayMetrics)

    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    fun color(context: Context, colorRes: Int): Int = getColor(context, colorRes)

    fun resolveColor(context: Context, colorRes: Int): Int = getColor(context, colorRes)

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun visible(view: View) = show(view)

    fun showView(view: View) = show(view)

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun gone(view: View) = hide(view)

    fun hideView(view: View) = hide(view)

    fun hideKeyboard(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A tap on the screen's background takes the focus from the text fields and closes the keyboard.
     */
    fun setupRootView(root: View) {
        root.isFocusableInTouchMode = true
        root.setOnClickListener {
            it.requestFocus()
            hideKeyboard(it)
        }
    }
}

val Number.dp: Float
    get() = ViewUtils.dp(this)

fun View.show() = ViewUtils.show(this)

fun View.hide() = ViewUtils.hide(this)
