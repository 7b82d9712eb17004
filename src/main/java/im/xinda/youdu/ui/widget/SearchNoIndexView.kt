package im.xinda.youdu.ui.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import im.xinda.youdu.R
import im.xinda.youdu.ui.activities.SearchIndexDownloadActivity

/**
 * Row shown in the search results while the organisation's search index (its database) is not
 * downloaded; a tap opens its download, whose result (RESULT_OK) has the search run again.
 */
class SearchNoIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    init {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
        gravity = Gravity.CENTER
        setTextColor(0xFF2F7FD8.toInt())
        setText(R.string.search_no_index_hint)
        setOnClickListener {
            (context as Activity).startActivityForResult(Intent(context, SearchIndexDownloadActivity::class.java),
                SearchIndexDownloadActivity.requestCodeDownloadIndex)
        }
    }
}
