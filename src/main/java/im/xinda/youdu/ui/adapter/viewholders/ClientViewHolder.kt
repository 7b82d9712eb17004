/*
 * Holds the views of one client row: the constructor finds the container, icon and name views by
 * id once and exposes them for binding. create inflates item_client into a new holder.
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
import im.xinda.youdu.R

class ClientViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val container: LinearLayout
    val iconView: ImageView
    val nameText: TextView

    init {
        container = rootView.findViewById<LinearLayout>(R.id.clientLayout)
        iconView = rootView.findViewById<ImageView>(R.id.clientIcon)
        nameText = rootView.findViewById<TextView>(R.id.clientName)
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): ClientViewHolder {
            // Inflated against parent for layout params but not attached, since RecyclerView adds
            // item views itself.
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_client, parent, false)
            return ClientViewHolder(itemView)
        }
    }
}
