/*
 * Holds a member detail row: a HeadPortraitView avatar, plus name, title, department and status
 * text inside an info layout. Unlike the list_ holders, create inflates item_details_member. The
 * constructor finds all six views once, and each must exist with its declared type or construction
 * fails.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.ui.widget.HeadPortraitView
import res.R

class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Uses HeadPortraitView rather than ImageView, as the list head and login holders do.
     */
    val avatarView: HeadPortraitView = itemView.findViewById(R.id.id_header_img)
    val infoLayout: LinearLayout = itemView.findViewById(R.id.member_info)
    val nameText: TextView = itemView.findViewById(R.id.name_tv)
    val titleText: TextView = itemView.findViewById(R.id.title_tv)
    val deptText: TextView = itemView.findViewById(R.id.department_tv)
    val statusText: TextView = itemView.findViewById(R.id.status_tv)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): MemberViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_details_member, parent, false)
            return MemberViewHolder(itemView)
        }
    }
}
