/*
 * Shows one fixed header row followed by one row per UISmsUserInfo, so adapter position p maps to
 * tags[p - 1]. Position 0 is view type 0 and inflates the header layout into a FixViewHolder,
 * while every other position is a type 1 tag row. Tapping a tag's icon reports the tag's key,
 * stored as the icon's tag, to the registered listener. With no listener set, the tap is ignored.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.item.UISmsUserInfo
import im.xinda.youdu.ui.adapter.viewholders.FixViewHolder
import im.xinda.youdu.ui.adapter.viewholders.TextTagViewHolder
import im.xinda.youdu.R.layout as LayoutRes

class UserTagAdapter(private val context: Context, private val tags: List<UISmsUserInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var itemClickListener: OnItemClickListener? = null

    // one fixed header item precedes the tags
    override fun getItemCount(): Int {
        return tags.size + 1
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == 0) {
            val itemView = LayoutInflater.from(context).inflate(LayoutRes.tag_list_header, viewGroup, false)
            FixViewHolder(itemView)
        } else {
            TextTagViewHolder.create(context, viewGroup)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0
        else 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The header holder gets no binding; only tag rows receive data and the click handler.
        if (viewHolder is TextTagViewHolder) {
            viewHolder.titleView.text = tags[i-1].name
            // onClick reads this key back and casts it to String.
            viewHolder.iconView.tag = tags[i-1].key
            viewHolder.iconView.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        if (itemClickListener != null) {
            itemClickListener!!.onItemClick(view?.tag as String)
        }
    }
}
