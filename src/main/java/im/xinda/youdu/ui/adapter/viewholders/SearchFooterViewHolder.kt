/*
 * Wraps a SearchFooterView in a RecyclerView holder. The companion factory builds the view in code
 * and gives it layout params before the adapter receives the holder.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.ui.widget.SearchFooterView

@StabilityInferred(parameters = 0)
class SearchFooterViewHolder(
    val rootView: View
) : RecyclerView.ViewHolder(rootView) {
    companion object {
        fun newInstance(context: Context, parent: ViewGroup): SearchFooterViewHolder {
            val view = SearchFooterView(context).apply {
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the footer spans the list width
                // and is only as tall as its content.
                layoutParams = RecyclerView.LayoutParams(-1, -2)
            }
            return SearchFooterViewHolder(view)
        }
    }
}
