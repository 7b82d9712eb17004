/*
 * Holds a search result row inflated from the search_item layout. Every child view is looked up
 * once when the holder is built and kept as a field. An adapter can then fill a recycled row
 * without repeated lookups.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.ui.widget.HeadPortraitView

import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

@StabilityInferred(parameters = 0)
class SearchItemViewHolder(
    val rootView: View
) : RecyclerView.ViewHolder(rootView) {
    /**
     * Each lookup is assigned to a non-null type, so a layout that lacks one of these ids throws
     * as the holder is built rather than later at bind time.
     */
    val avatarView: HeadPortraitView = rootView.findViewById(IdRes.search_item_head)
    val nameView: TextView = rootView.findViewById(IdRes.search_item_name)
    val subtitleView: TextView = rootView.findViewById(IdRes.search_item_subtitle)
    val timeView: TextView = rootView.findViewById(IdRes.search_item_time)
    val statusView: TextView = rootView.findViewById(IdRes.search_item_status)
    val iconView: ImageView = rootView.findViewById(IdRes.search_item_icon)
    val tagLayout: LinearLayout = rootView.findViewById(IdRes.search_item_tag_layout)
    val badgeView: TextView = rootView.findViewById(IdRes.search_item_badge)
    val actionLayout: LinearLayout = rootView.findViewById(IdRes.search_item_action_layout)

    companion object {
        fun newInstance(context: Context, parent: ViewGroup): SearchItemViewHolder {
            // Passing parent with attachToRoot false resolves the root's layout params against the
            // list. It leaves attachment to RecyclerView, which adds the row itself.
            val view = LayoutInflater.from(context).inflate(LayoutRes.search_item, parent, false)
            return SearchItemViewHolder(view)
        }
    }
}
