/*
 * Lists session members with their avatars and, when a ListButtonItem is given and the member list
 * is non-empty, appends one button row after the last member. getItemViewType marks that last
 * position as type 1, which onCreateViewHolder turns into a MiddleButtonViewHolder. Every other
 * position is a member row indexed directly into members. Tapping a member opens their user page,
 * and the button forwards to the item's own click listener only while it is enabled.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.item.UIPeopleInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.activities.ReceiptStatusActivity
import im.xinda.youdu.ui.adapter.viewholders.MemberViewHolder
import im.xinda.youdu.ui.adapter.viewholders.MiddleButtonViewHolder
import im.xinda.youdu.ui.adapter.items.ListButtonItem

class SessionMemberAdapter(private val context: Context, private var members: List<UIPeopleInfo>?, private var middleButtonItem: ListButtonItem?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * True only with both a button item and at least one member, so an empty member list shows no
     * button either.
     */
    private val hasMiddleButton: Boolean
        get() = middleButtonItem != null && members?.size ?: 0 > 0

    override fun getItemCount(): Int {
        // For example, 4 members plus a button give 5 items, with the button at position 4.
        return (members?.size ?: 0) + if (hasMiddleButton) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasMiddleButton && position == itemCount - 1) 1 else 0
    }

    /**
     * Only swaps the reference; nothing here tells the RecyclerView to redraw.
     */
    fun setMembers(members: List<UIPeopleInfo>?) {
        this.members = members
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return if (i == 1) {
            MiddleButtonViewHolder.create(context, viewGroup)
        } else {
            MemberViewHolder.create(context, viewGroup)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder is MemberViewHolder) {
            val info = members!![i]
            viewHolder.deptText.text = info.name
            // Only deptText carries the member name in this list; the title and name views are
            // hidden.
            viewHolder.titleText.visibility = View.GONE
            viewHolder.nameText.visibility = View.GONE
            ImageLoader.getInstance().loadHead(viewHolder.avatarView, info.gid)
            viewHolder.infoLayout.setOnClickListener { view -> AppNavigator.openUser(context, info.gid, ReceiptStatusActivity.getCloseRequestCode(), 0) }

            // Members of another enterprise get " · " and the enterprise name after their name,
            // and the name width is capped. The cap is a base of 130 dp for admins or 160 dp
            // otherwise, plus 15 dp per whole 360 units of screen width beyond the first. If
            // getScreenWidth returns 1080, then 1080/360 - 1 = 2 adds 30, giving 160 dp for an
            // admin.
            if (UserInfo.isOtherEnt(info.gid)) {
                viewHolder.statusText.visibility = View.VISIBLE
                viewHolder.statusText.text = " · " + info.entName
                //计算长度
                viewHolder.deptText.maxWidth = DisplayUtils.dpToPx(context, ((if (info.isAdmin) 130 else 160) + (DisplayUtils.getScreenWidth(context) / 360 - 1) * 15).toFloat())
            } else {
                // Lifts any cap a recycled holder still carries from an other-enterprise row.
                viewHolder.deptText.maxWidth = Integer.MAX_VALUE
                viewHolder.statusText.visibility = View.GONE
            }

        } else if (viewHolder is MiddleButtonViewHolder) {
            val item = middleButtonItem!!
            viewHolder.bind(item)
            if (item.isEnabled) {
                // The listener reads middleButtonItem again at click time rather than using the
                // captured item.
                viewHolder.buttonView.setOnClickListener { view -> middleButtonItem!!.clickListener?.onClick(view) }
            } else {
                // Clears any listener left from an earlier bind, so a disabled button does
                // nothing.
                viewHolder.buttonView.setOnClickListener(null)
            }
        }
    }

}
