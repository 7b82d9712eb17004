/*
 * Lists client devices one per row, each with an icon and a label chosen by client type. Each
 * row's container is tagged with its device id. On a click, the position is found again from that
 * id and passed to the listener as a string.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.item.ClientItem
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.viewholders.ClientViewHolder
import im.xinda.youdu.R

class ClientAdapter(
        private val context: Context,
        var items: List<ClientItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ClientViewHolder.create(context, parent)


    /**
     * Returns the first index whose device id matches, or -1 for a null id or no match.
     */
    private fun findPositionByDeviceId(deviceId: String?): Int {
        if (deviceId == null) {
            return -1
        }
        items.forEachIndexed { index, item ->
            if (deviceId == item.deviceId) {
                return index
            }
        }
        return -1
    }

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ClientViewHolder) {
            return
        }
        // Types 0 and 12 share the desktop entry. Any unlisted type gets the desktop icon with the
        // "other" label.
        val pair = when (items[position].clienType) {
            0, 12 -> Pair(R.drawable.ic_client_desktop, R.string.clientDesktop)
            2 -> Pair(R.drawable.ic_client_tablet, R.string.clientTablet)
            8 -> Pair(R.drawable.ic_client_web, R.string.clientWeb)
            5 -> Pair(R.drawable.ic_client_mac, R.string.clientMac)
            6 -> Pair(R.drawable.ic_client_android, R.string.clientAndroid)
            else -> Pair(R.drawable.ic_client_desktop, R.string.clientOther)
        }
        holder.iconView.setImageResource(pair.first)
        holder.nameText.text = ResourceUtils.getFormattedString(pair.second)
        holder.container.tag = items[position].deviceId
        holder.container.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val position = findPositionByDeviceId(v.tag as String?)
        // A click whose tag matches no current item, including a null tag, is dropped.
        if (position == -1) {
            return
        }
        listener?.onItemClick(position.toString())
    }
}
