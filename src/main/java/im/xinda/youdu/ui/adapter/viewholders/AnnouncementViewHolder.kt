package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.IdRes
import res.LayoutRes2

class AnnouncementViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val container: LinearLayout
    val titleText: TextView
    val contentText: TextView
    val dateText: TextView
    val iconView: ImageView

    /**
     * Each lookup assumes the inflated layout contains the id; views are found once and reused on
     * every bind.
     */
    init {
        container = rootView.findViewById(IdRes.announcementContainer)
        titleText = rootView.findViewById(IdRes.announcementTitle)
        contentText = rootView.findViewById(IdRes.announcementContent)
        dateText = rootView.findViewById(IdRes.announcementDate)
        iconView = rootView.findViewById(IdRes.announcementIcon)
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): AnnouncementViewHolder {
            // attachToRoot is false so RecyclerView attaches the view itself, while parent still
            // supplies the layout params.
            val itemView: View = LayoutInflater.from(context).inflate(LayoutRes2.itemAnnouncement, parent, false)
            return AnnouncementViewHolder(itemView)
        }
    }
}
