package im.xinda.youdu.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import im.xinda.youdu.R

/**
 * Clickable row under a group of search results that opens the full search of that group.
 */
class SearchFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(0xFF1E6FD9.toInt())
        setText(R.string.search_footer_more)
    }
}
