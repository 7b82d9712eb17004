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

class ClientViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    val container: LinearLayout
    val iconView: ImageView
    val nameText: TextView

    /**
     * Views are looked up once here, so binding code reuses them without repeated findViewById
     * calls.
     */
    init {
        container = rootView.findViewById(IdRes.clientLayout)
        iconView = rootView.findViewById(IdRes.clientIcon)
        nameText = rootView.findViewById(IdRes.clientName)
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): ClientViewHolder {
            // attachToRoot is false so RecyclerView attaches the view; parent only supplies layout
            // params.
            val itemView: View = LayoutInflater.from(context).inflate(LayoutRes2.itemClient, parent, false)
            return ClientViewHolder(itemView)
        }
    }
}
