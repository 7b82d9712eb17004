/*
 * Wraps a SearchNoIndexView in a RecyclerView holder. The view is built in code and kept private,
 * so adapters only handle the holder.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.ui.widget.SearchNoIndexView

@StabilityInferred(parameters = 0)
class SearchNoIndexViewHolder(
    private val rootView: SearchNoIndexView
) : RecyclerView.ViewHolder(rootView) {
    companion object {
        fun newInstance(context: Context, parent: ViewGroup): SearchNoIndexViewHolder {
            // Unlike the header and footer, no layout params are set here. RecyclerView supplies
            // its layout manager's defaults when the row is added.
            return SearchNoIndexViewHolder(SearchNoIndexView(context))
        }
    }
}
