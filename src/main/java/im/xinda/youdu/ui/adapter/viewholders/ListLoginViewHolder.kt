/*
 * Wraps a login-style list row with an avatar, a title, a hint and an arrow icon as a RecyclerView
 * holder. The create method inflates the layout, and the constructor then finds each child by id.
 * Every id must exist in that layout, because the non-null property types make a missing view fail
 * while the holder is being built.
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

class ListLoginViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val container: LinearLayout = itemView.findViewById(R.id.list_view_container)
    val avatarView: HeadPortraitView = itemView.findViewById(R.id.list_login_header)
    val titleText: TextView = itemView.findViewById(R.id.list_login_text)
    val hintText: TextView = itemView.findViewById(R.id.list_hint_text)
    val iconView: ImageView = itemView.findViewById(R.id.arrow_icon)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): ListLoginViewHolder {
            // The context only supplies the inflater; parent supplies the layout params.
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_list_login, parent, false)
            return ListLoginViewHolder(itemView)
        }
    }
}
