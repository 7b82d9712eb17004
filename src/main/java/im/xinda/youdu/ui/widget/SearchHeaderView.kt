package im.xinda.youdu.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Title row over one group of search results: the group's icon and name, with a top margin that
 * separates it from the group above.
 */
class SearchHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val iconView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = dp(16)
        setPadding(padding, dp(8), padding, dp(8))
        addView(iconView, LayoutParams(dp(20), dp(20)))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        titleView.setTextColor(0xFF666666.toInt())
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = dp(8)
        })
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setIcon(icon: Drawable?) {
        iconView.setImageDrawable(icon)
        iconView.visibility = if (icon == null) GONE else VISIBLE
    }

    /** The top margin in pixels, applied when the row has layout params. */
    fun setTopMargin(margin: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = margin
            layoutParams = it
        }
    }

    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()
}
