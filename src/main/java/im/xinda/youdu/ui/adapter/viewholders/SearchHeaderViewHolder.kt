/*
 * Wraps a SearchHeaderView in a RecyclerView holder and exposes it as headerView so an adapter can
 * fill it when binding. The factory builds the view in code.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.ui.widget.SearchHeaderView

@StabilityInferred(parameters = 0)
class SearchHeaderViewHolder(
    val headerView: SearchHeaderView
) : RecyclerView.ViewHolder(headerView) {
    companion object {
        fun newInstance(context: Context, parent: ViewGroup): SearchHeaderViewHolder {
            val view = SearchHeaderView(context).apply {
                // Full list width (MATCH_PARENT) and height from content (WRAP_CONTENT), set
                // before RecyclerView attaches the row.
                layoutParams = RecyclerView.LayoutParams(-1, -2)
            }
            return SearchHeaderViewHolder(view)
        }
    }
}
