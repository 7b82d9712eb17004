/*
 * Shows enterprise app groups as a nested list. The holder's own RecyclerView is the item view,
 * and it runs a ListGroupAdapter whose sections each wrap an EnterpriseAppAdapter. Callers fill
 * the three group lists, set isEdit, then call refresh, which loads each adapter and rebuilds the
 * sections. Clicks, long clicks and float changes from the inner adapters reach this holder's
 * listener methods, which pass them on to the optional external listeners.
 */
package im.xinda.youdu.ui.adapter.viewholders

import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.EnterpriseAppAdapter
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.OnItemClickListener
import im.xinda.youdu.ui.adapter.OnItemFloatListener
import im.xinda.youdu.ui.adapter.OnItemLongClickListener

import res.R

import appgrid.AppGridInfo
import im.xinda.youdu.sdk.item.AppInfo

class ListAppGridViewHolder(listAppGridRV: RecyclerView, edit: Boolean = false) : RecyclerView.ViewHolder(listAppGridRV),
    OnItemClickListener, OnItemLongClickListener, OnItemFloatListener {
    private val recyclerView: RecyclerView = listAppGridRV
    /**
     * Set from the constructor in init and read by refresh and buildSections, so a change takes
     * effect only on the next refresh.
     */
    var isEdit: Boolean = false
    private val context: Context = recyclerView.context

    /**
     * The first list goes to secondAdapter and the second to firstAdapter. The third feeds
     * mainAdapter and also becomes the selected set of the other two.
     */
    var firstGroupItems: ArrayList<AppInfo>? = null
    var secondGroupItems: ArrayList<AppInfo>? = null
    var thirdGroupItems: ArrayList<AppInfo>? = null

    /**
     * Each may stay null, in which case the forwarded event is dropped.
     */
    var itemClickListener: OnItemClickListener? = null
    var itemLongClickListener: OnItemLongClickListener? = null
    var itemFloatListener: OnItemFloatListener? = null

    /**
     * Only this adapter reports float changes to the holder, and it starts in non-edit mode.
     */
    val mainAdapter = EnterpriseAppAdapter(context, null).apply {
        setOnItemClickListener(this@ListAppGridViewHolder)
        setOnItemLongClickListener(this@ListAppGridViewHolder)
        setOnItemFloatListener(this@ListAppGridViewHolder)
        setEditMode(false)
    }
    val secondAdapter = EnterpriseAppAdapter(context, null).apply {
        setOnItemClickListener(this@ListAppGridViewHolder)
        setOnItemLongClickListener(this@ListAppGridViewHolder)
    }
    val firstAdapter = EnterpriseAppAdapter(context, null).apply {
        setOnItemClickListener(this@ListAppGridViewHolder)
        setOnItemLongClickListener(this@ListAppGridViewHolder)
    }
    private var groupAdapter = ListGroupAdapter(context, arrayListOf())

    init {
        this.isEdit = edit
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Lets inner rows draw outside the list's bounds.
        recyclerView.clipChildren = false
        recyclerView.adapter = groupAdapter
    }


    /**
     * The main adapter is always the first section, at tips position 0. In edit mode, firstAdapter
     * and then secondAdapter follow with a 16dp tips position, each only if it already holds
     * nested items. Outside edit mode the result has exactly one section.
     */
    private fun buildSections(): java.util.ArrayList<ListBuilder> {
        val sections = arrayListOf<ListBuilder>()
        sections.add(ListBuilder().apply {
            setGroupHelper(object : ChildAdapterHolder {
                override fun getAdapter(): RecyclerView.Adapter<*> {
                    return mainAdapter
                }
            })
            setTipsPosition(0)
            setSelectedIndex(0)
        })

        if (isEdit) {
            // Relies on refresh having loaded this adapter first; otherwise the count reflects the
            // previous data.
            if (firstAdapter.countNestedItems() > 0) {
                sections.add(ListBuilder().apply {
                    setGroupHelper(object : ChildAdapterHolder {
                        override fun getAdapter(): RecyclerView.Adapter<*> {
                            return firstAdapter
                        }
                    })
                    setTipsPosition(DisplayUtils.dpToPx(context, 16f))
                    setSelectedIndex(0)
                })
            }
            if (secondAdapter.countNestedItems() > 0) {
                sections.add(ListBuilder().apply {
                    setGroupHelper(object : ChildAdapterHolder {
                        override fun getAdapter(): RecyclerView.Adapter<*> {
                            return secondAdapter
                        }
                    })
                    setTipsPosition(DisplayUtils.dpToPx(context, 16f))
                    setSelectedIndex(0)
                })
            }
        }

        return sections
    }


    override fun onFloatChanged(end: Boolean) {
        itemFloatListener?.onFloatChanged(end)
    }

    override fun onItemLongClick(tag: String) {
        itemLongClickListener?.onItemLongClick(tag)
    }

    override fun onItemClick(tag: String) {
        itemClickListener?.onItemClick(tag)
    }

    /**
     * Order matters: the adapters get their new data before buildSections counts their items.
     * notifyDataSetChanged then redraws every section, because the whole section list is replaced.
     */
    fun refresh() {
        secondAdapter.setAppGridInfos(
            listOf(
                AppGridInfo().apply {
                    setTitle(ResourceUtils.getFormattedString(R.string.used))
                    setApps(firstGroupItems)
                    setEditable(this@ListAppGridViewHolder.isEdit)
                }
            )
        )
        firstAdapter.setAppGridInfos(
            listOf(
                AppGridInfo().apply {
                    setTitle(ResourceUtils.getFormattedString(R.string.group))
                    setApps(secondGroupItems)
                    setEditable(this@ListAppGridViewHolder.isEdit)
                }
            )
        )
        mainAdapter.setAppGridInfos(
            listOf(
                AppGridInfo().apply {
                    setTitle(ResourceUtils.getFormattedString(R.string.unused))
                    setApps(thirdGroupItems)
                    setEditable(this@ListAppGridViewHolder.isEdit)
                    setPrimary(true)
                }
            )
        )
        // Both secondary grids mark the apps of the third list as selected.
        firstAdapter.setSelectedItems(thirdGroupItems)
        secondAdapter.setSelectedItems(thirdGroupItems)

        // 保存到 section
        groupAdapter.items = buildSections()
        groupAdapter.notifyDataSetChanged()
    }

    companion object {
        fun create(context: Context, parent: ViewGroup): ListAppGridViewHolder {
            val recyclerView = RecyclerView(context).apply {
                // Full width, with height following the nested content.
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }
            // Built with edit defaulting to false; set isEdit before refresh to show the extra
            // sections.
            return ListAppGridViewHolder(recyclerView)
        }
    }
}
