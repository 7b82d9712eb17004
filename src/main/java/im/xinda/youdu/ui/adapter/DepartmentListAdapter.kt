/*
 * Shows departments as a tappable list of names, with the arrow hidden on every row. Each row's
 * container carries its position as a tag, and the shared click handler reads that tag back and
 * reports it to onItemClickListener as a string.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.item.UIDepartmentInfo
import im.xinda.youdu.ui.adapter.viewholders.DepartmentViewHolder

class DepartmentListAdapter(
    private val context: Context,
    var departments: List<UIDepartmentInfo>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // A null list shows as empty, so the !! in onBindViewHolder is never reached while
        // departments is null.
        return departments?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return DepartmentViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is DepartmentViewHolder) return

        holder.arrowView.visibility = View.GONE
        holder.titleView.text = departments!![position].name

        holder.container.tag = position
        holder.container.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val position = v?.tag as Int
        if (onItemClickListener != null) {
            // The position is sent as text, so a tap on row 3 is reported as "3".
            onItemClickListener!!.onItemClick(position.toString())
        }
    }
}
