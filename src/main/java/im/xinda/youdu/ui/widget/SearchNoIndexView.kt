package im.xinda.youdu.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import im.xinda.youdu.R

/**
 * Row shown in the search results while the local message index is not there yet.
 */
class SearchNoIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER
        setTextColor(0xFF999999.toInt())
        setText(R.string.search_no_index_hint)
    }
}
