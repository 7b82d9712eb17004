/*
 * Holds the views of one announcement row. The constructor looks up the container, title, content,
 * date and icon views by id once, and exposes them as fields for binding. create inflates
 * item_announcement and wraps the result in a new holder.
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

class AnnouncementViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val container: LinearLayout
    val titleText: TextView
    val contentText: TextView
    val dateText: TextView
    val iconView: ImageView

    init {
        container = rootView.findViewById<LinearLayout>(R.id.announcementContainer)
        titleText = rootView.findViewById<TextView>(R.id.announcementTitle)
        contentText = rootView.findViewById<TextView>(R.id.announcementContent)
        dateText = rootView.findViewById<TextView>(R.id.announcementDate)
        iconView = rootView.findViewById<ImageView>(R.id.announcementIcon)
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): AnnouncementViewHolder {
            // Passing false for attachToRoot returns the view unattached, leaving RecyclerView to
            // add it, while parent still supplies the layout params.
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_announcement, parent, false)
            return AnnouncementViewHolder(itemView)
        }
    }
}
