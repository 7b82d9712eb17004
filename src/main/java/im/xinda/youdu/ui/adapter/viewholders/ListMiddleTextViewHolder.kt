/*
 * Holds a list row whose only looked-up view is one TextView. The create method inflates it, and
 * the label is found by id once at construction, so rebinding only needs to set its text.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.R

class ListMiddleTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val label: TextView = itemView.findViewById(R.id.list_middle_text)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): ListMiddleTextViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_list_middle_text, parent, false)
            return ListMiddleTextViewHolder(itemView)
        }
    }
}
