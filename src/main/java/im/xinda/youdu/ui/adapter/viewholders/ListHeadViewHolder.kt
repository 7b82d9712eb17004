/*
 * Holds a list row that shows an avatar, a name and an arrow. The create method inflates the row
 * layout, and the constructor resolves the four child views by id once, so the code that binds
 * them can reuse them when the row is recycled.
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
import im.xinda.youdu.ui.widget.HeadPortraitView
import res.R

class ListHeadViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val container: LinearLayout = itemView.findViewById(R.id.list_view_container)
    val avatarView: HeadPortraitView = itemView.findViewById(R.id.list_head_header)
    val nameText: TextView = itemView.findViewById(R.id.text)
    val arrowIcon: ImageView = itemView.findViewById(R.id.arrow_icon)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): ListHeadViewHolder {
            // Passing parent with attachToRoot set to false gives the row the parent's layout
            // params without adding it to the parent; RecyclerView attaches the row itself.
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_list_head, parent, false)
            return ListHeadViewHolder(itemView)
        }
    }
}
