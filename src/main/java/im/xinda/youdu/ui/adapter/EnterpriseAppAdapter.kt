/*
 * Binds each app grid to an AppGridViewHolder, handing it the shared selected apps, the edit flag
 * and relay listeners. The setters only store values, and holders receive them at their next bind.
 * The relays look up the adapter's current listener when they fire, so a listener set after
 * binding still gets the events. countNestedItems totals the apps across all grids.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.ui.adapter.viewholders.AppGridViewHolder
import appgrid.AppGridInfo
import im.xinda.youdu.sdk.item.AppInfo

class EnterpriseAppAdapter(
    private val context: Context,
    private var appGridInfos: List<AppGridInfo>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedItems: List<AppInfo>? = null
    private var onItemFloatListener: OnItemFloatListener? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    /**
     * Starts true, so holders are bound as editable until setEditMode(false) is called.
     */
    private var editMode = true

    fun getAppGridInfos() = appGridInfos

    /**
     * Only stores the list; getItemCount and later binds read the new value.
     */
    fun setAppGridInfos(appGridInfos: List<AppGridInfo>?) {
        this.appGridInfos = appGridInfos
    }

    fun setSelectedItems(selectedItems: List<AppInfo>?) {
        this.selectedItems = selectedItems
    }

    fun setOnItemFloatListener(listener: OnItemFloatListener?) {
        onItemFloatListener = listener
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClickListener = listener
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    override fun getItemCount(): Int {
        return appGridInfos?.size ?: 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return AppGridViewHolder.create(context, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is AppGridViewHolder) return
        // A null adapter listener turns the event into a no-op rather than an error.
        holder.itemClickListener = OnItemClickListener { s -> if (onItemClickListener != null) onItemClickListener!!.onItemClick(s) }
        holder.itemLongClickListener = object : OnItemLongClickListener {
            override fun onItemLongClick(s: String) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener!!.onItemLongClick(s)
                }
            }
        }
        holder.itemFloatListener = object : OnItemFloatListener {
            override fun onFloatChanged(floating: Boolean) {
                if (onItemFloatListener != null) {
                    onItemFloatListener!!.onFloatChanged(floating)
                }
            }
        }
        // Every grid receives the same selected list, and bind() runs last so it sees all the
        // fields set above.
        holder.items = (selectedItems)
        holder.appGridInfo = (appGridInfos!![position])
        holder.editable = (editMode)
        holder.bind()
    }

    /**
     * 获取嵌套层级中的item数量
     *
     * @return num of items
     */
    fun countNestedItems(): Int {
        var num = 0
        // A null or empty list gives 0, and so does a grid whose items is null; grids with 3, null
        // and 5 items give 8.
        if (appGridInfos != null && !appGridInfos!!.isEmpty()) {
            for (info in appGridInfos!!) {
                num += if (info.items != null) info.items!!.size else 0
            }
        }
        return num
    }
}
