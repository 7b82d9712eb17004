/*
 * Holds a phone identification row with a phone text and a description line. The create method
 * inflates the row, and both views are looked up once by id at construction.
 */
package im.xinda.youdu.ui.adapter.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.R

class PhoneIdentifyItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val phoneText: TextView = itemView.findViewById(R.id.phone_identify_text)
    /**
     * The field name and the id differ here: areaText reads the view whose id is desc.
     */
    val areaText: TextView = itemView.findViewById(R.id.desc)

    companion object Factory {

        fun create(context: Context, parent: ViewGroup): PhoneIdentifyItemViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_phone_identify, parent, false)
            return PhoneIdentifyItemViewHolder(itemView)
        }
    }
}
