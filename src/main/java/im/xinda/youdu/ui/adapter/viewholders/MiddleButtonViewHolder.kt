/*
 * Shows a button row and, unlike the other holders here, binds itself: bind copies a
 * ListButtonItem's tag, text color and background onto the views. Call bind each time the holder
 * receives an item. Recycled views keep the last item's values until bind runs again.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.ui.widget.YDProgressbar
import im.xinda.youdu.ui.adapter.items.ListButtonItem
import res.R

class MiddleButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    // Views
    val buttonView: View = itemView.findViewById(R.id.button)
    private val labelText: TextView = itemView.findViewById(R.id.button_label)
    private val progressBar: YDProgressbar = itemView.findViewById(R.id.button_progressbar)

    fun bind(item: ListButtonItem) {
        labelText.text = item.tag
        // Applied as a color value, not a resource id, so textColor must already be a resolved
        // ARGB int.
        labelText.setTextColor(item.textColor)
        // setBackgroundResource resolves its argument, so backgroundRes must return a drawable
        // resource id.
        buttonView.setBackgroundResource(item.backgroundRes)
    }

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): MiddleButtonViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_list_middle_button, parent, false)
            return MiddleButtonViewHolder(itemView)
        }
    }
}
