/*
 * Inflates a file-list row and wraps it as a RecyclerView holder. The Factory inflates the layout,
 * and the constructor looks up each child by id once. Callers then fill in text and icons through
 * the public fields, with no repeated lookups.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.R

class ListFileViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up through itemView, which is the same view passed to the superclass.
     */
    private val container: LinearLayout = itemView.findViewById(R.id.list_file_container)
    val badgeText: TextView = itemView.findViewById(R.id.icon_name)
    val primaryText: TextView = itemView.findViewById(R.id.list_file_text)
    val secondaryText: TextView = itemView.findViewById(R.id.list_file_desc)
    val iconView: ImageView = itemView.findViewById(R.id.icon)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): ListFileViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_list_file, parent, false)
            return ListFileViewHolder(itemView)
        }
    }
}
