/*
 * Wraps another adapter under a clickable header row. Position 0 is the header, and while the
 * group is expanded the content adapter's rows follow, shifted down by one. Tapping the header
 * asks onExpandListener whether to toggle, then flips expanded and redraws everything. Whole-set
 * changes from the content adapter are forwarded through a registered observer.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.base.OnExpandListener
import im.xinda.youdu.ui.adapter.viewholders.ExpandHeaderViewHolder
import im.xinda.youdu.R

class ExpandGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val context: Context
    var title: String
    var contentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
        set(value) {
            field = value
            // Drop a previous registration so the observer is not registered twice
            if (value != null && value.hasObservers()) {
                try {
                    field!!.unregisterAdapterDataObserver(adapterDataObserver)
                } catch (e: Exception) {
                }
            }
            field?.registerAdapterDataObserver(adapterDataObserver)
        }

    var expanded = false
    var onExpandListener: OnExpandListener? = null
    var tag: Any? = null

    /**
     * Only onChanged is overridden, so a notifyDataSetChanged on the content adapter redraws the
     * whole group.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // Collapsed gives 1; expanded with 4 content rows gives 5, and positions 1–4 map to
        // content positions 0–3.
        return 1 + if (expanded && contentAdapter != null) contentAdapter!!.itemCount else 0
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return HEADER_VIEW_TYPE
        } else {
            try {
                // Content view types must differ from 998, or onCreateViewHolder would build a
                // header for them.
                return contentAdapter?.getItemViewType(position - 1) ?: HEADER_VIEW_TYPE
            } catch (e: IndexOutOfBoundsException) {
                Logger.error(e)
                return HEADER_VIEW_TYPE
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == HEADER_VIEW_TYPE)
            ExpandHeaderViewHolder.create(context, parent)
        else
            contentAdapter!!.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ExpandHeaderViewHolder) {
            holder.titleView.text = title
            holder.arrowView.setImageDrawable(
                ResourceUtils.getDrawable(
                    if (expanded) R.drawable.expanded_arrow else R.drawable.collapsed_arrow
                )
            )
            holder.container.setOnClickListener {
                val canExpand = if (expanded)
                    // With no listener the toggle always proceeds; a listener that returns false
                    // vetoes it.
                    onExpandListener?.onCollapse(it) ?: true
                else
                    onExpandListener?.onExpand(it) ?: true

                if (canExpand) {
                    expanded = !expanded
                    // Refreshes both the arrow image and the item count, which depends on
                    // expanded.
                    notifyDataSetChanged()
                }
            }
        } else {
            // Removes the header offset before delegating.
            contentAdapter?.onBindViewHolder(holder, position - 1)
        }
    }

    constructor(
        context: Context,
        title: String,
        adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?
    ) {
        this.context = context
        this.title = title
        // Goes through the setter, so the observer is registered on the given adapter.
        this.contentAdapter = adapter
    }

    companion object {
        private val HEADER_VIEW_TYPE = 998
    }

}
