/*
 * Lists phone number entries, each with an optional area line, and shows no more than the first
 * two entries of datas.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.ui.adapter.viewholders.PhoneIdentifyItemViewHolder
import kotlin.math.min

class PhoneIdentifyAdapter(private val context: Context, private val datas: List<Pair<CharSequence, CharSequence?>>) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun getItemCount(): Int {
        // With one entry the count is 1, and with five it is 2, so positions never go past datas.
        return min(2, datas.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is PhoneIdentifyItemViewHolder) return
        holder.phoneText.text = datas[position].first
        // A null second value hides the area line, so a reused holder shows no earlier area text.
        holder.areaText.visibility = if (datas[position].second == null) View.GONE else View.VISIBLE
        holder.areaText.text = datas[position].second
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PhoneIdentifyItemViewHolder.create(context, parent)
    }

}
