/*
 * Backs a general text row in a list, which carries an icon, title, subtitle, value, hint, switch
 * and arrow in one layout. The create method inflates that layout, and the constructor resolves
 * all eight children at once. A binder then reaches whichever parts a given row uses through these
 * fields.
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
import im.xinda.youdu.ui.widget.SwitchView
import res.R

class ListTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val container: LinearLayout = itemView.findViewById(R.id.list_view_container)
    val iconView: ImageView = itemView.findViewById(R.id.list_text_header)
    /**
     * Uses the shared id "text", which ListHeadViewHolder also looks up in its own layout.
     */
    val titleText: TextView = itemView.findViewById(R.id.text)
    val subtitleText: TextView = itemView.findViewById(R.id.list_text_secondary)
    val valueText: TextView = itemView.findViewById(R.id.list_body_text)
    val hintText: TextView = itemView.findViewById(R.id.list_text_hint)
    /**
     * Typed as the app's SwitchView, so the view at list_switch must be of that class, or the cast
     * fails when the holder is built.
     */
    val switchView: SwitchView = itemView.findViewById(R.id.list_switch)
    val arrowIcon: ImageView = itemView.findViewById(R.id.arrow_icon)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): ListTextViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_list_text, parent, false)
            return ListTextViewHolder(itemView)
        }
    }
}
