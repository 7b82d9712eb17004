/*
 * Holds the header row of a member screen, with an avatar image, an info area, a title, arrow and
 * status icons, and a divider. The create method inflates the header layout with parent but does
 * not attach it. The constructor finds each of the seven views once, and their content is left to
 * the code that binds the holder.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.R

class MemberHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Declared as RelativeLayout, so the view at member_header_container must be one.
     */
    val container: RelativeLayout = itemView.findViewById(R.id.member_header_container)
    val avatarView: ImageView = itemView.findViewById(R.id.head_img)
    val infoLayout: LinearLayout = itemView.findViewById(R.id.profile_info_layout)
    val titleText: TextView = itemView.findViewById(R.id.member_header_title_text)
    val arrowIcon: ImageView = itemView.findViewById(R.id.arrow_img)
    val statusIcon: ImageView = itemView.findViewById(R.id.status_img)
    /**
     * Typed as a plain View, so any view class at view_line is accepted.
     */
    val divider: View = itemView.findViewById(R.id.view_line)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): MemberHeaderViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_member_header, parent, false)
            return MemberHeaderViewHolder(itemView)
        }
    }
}
