/*
 * Wraps a member-search row made of four LinearLayout groups for name, mobile, email and
 * department. The create method inflates the layout, and the constructor resolves each group once
 * so callers can reach them without further lookups.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import res.R

class MemberSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val nameLayout: LinearLayout = itemView.findViewById(R.id.name_layout)
    /**
     * Field names differ from the ids here: phoneLayout reads mobile_layout, and deptLayout reads
     * department_layout.
     */
    val phoneLayout: LinearLayout = itemView.findViewById(R.id.mobile_layout)
    val emailLayout: LinearLayout = itemView.findViewById(R.id.email_layout)
    val deptLayout: LinearLayout = itemView.findViewById(R.id.department_layout)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): MemberSearchViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_member_search, parent, false)
            return MemberSearchViewHolder(itemView)
        }
    }
}
