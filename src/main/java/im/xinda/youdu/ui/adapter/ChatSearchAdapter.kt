/*
 * Shows a fixed two-row search panel: a title row that starts a full search, then a row of search
 * category entries. Both rows use this adapter as their click listener. onClick forwards each
 * recognised view id to the matching SearchMemberLayoutListener callback, so clicks do nothing
 * while no listener is set.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.viewholders.ListTextViewHolder
import im.xinda.youdu.ui.adapter.viewholders.MemberSearchViewHolder
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.string as StringRes

class ChatSearchAdapter(
        private val context: Context,
        private var items: List<*>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    var listener: SearchMemberLayoutListener? = null


    /**
     * Row 0 is the title row (type 0) and row 1 the category row (type 1).
     */
    override fun getItemViewType(position: Int): Int =
            when (position) {
                0 -> 0
                else -> 1
            }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                ListTextViewHolder.create(context, parent)
            } else {
                MemberSearchViewHolder.create(context, parent)
            }

    /**
     * The count stays at two whatever items holds.
     */
    override fun getItemCount(): Int = 2

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is ListTextViewHolder -> {
                holder.titleText.text = ResourceUtils.getFormattedString(StringRes.chatSearchTitle)
                holder.subtitleText.visibility = View.GONE
                holder.valueText.visibility = View.GONE
                holder.container.setOnClickListener(this)
                holder.iconView.visibility = View.GONE
            }
            holder is MemberSearchViewHolder -> {
                holder.deptLayout.setOnClickListener(this)
                holder.emailLayout.setOnClickListener(this)
                holder.phoneLayout.setOnClickListener(this)
                holder.nameLayout.setOnClickListener(this)
            }
        }
    }

    /**
     * The title row's container and the search-all entry both start a full search. Any other id is
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.list_view_container -> listener?.onSearchAll()
            IdRes.searchAll -> listener?.onSearchAll()
            IdRes.searchFile -> listener?.onSearchFile()
            IdRes.searchImage -> listener?.onSearchImg()
            IdRes.searchLink -> listener?.onSearchLink()
        }
    }

    interface SearchMemberLayoutListener {

        //搜索全部
        fun onSearchAll()

        //搜索图片
        fun onSearchImg()

        //搜索文件
        fun onSearchFile()

        //搜索链接
        fun onSearchLink()
    }
}
