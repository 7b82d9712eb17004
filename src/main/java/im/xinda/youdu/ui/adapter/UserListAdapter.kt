/*
 * Shows users as rows with avatar, name, a bracketed state text from the state model, and
 * position. The row container's tag carries the bound UISimpleUserInfo to onClick, which reports
 * the gid as a String to a listener or otherwise opens the user page. In selectable mode each row
 * also shows an icon chosen by getSelectionState from the full and partial gid lists.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UISimpleUserInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.YDStateModel
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.ui.adapter.viewholders.DepartmentUserViewHolder
import im.xinda.youdu.R.drawable as DrawableRes

class UserListAdapter(private val context: Context, val users: ArrayList<UISimpleUserInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var highlighted: Boolean = false
    private var hidePosition: Boolean = false
    private var selectable: Boolean = false
    private var partialGids: List<Long>? = null
    private var fullGids: List<Long>? = null
    private var itemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return users?.size ?: 0
    }

    // 2: fully selected, 1: partially selected, 0: not selected
    fun getSelectionState(gid: Long): Int {
        // Both gid lists must be non-null when this runs. Full membership is checked first, so a
        // gid present in both lists reports 2.
        return if (fullGids!!.contains(gid)) {
            2
        } else if (partialGids!!.contains(gid)) {
            1
        } else {
            0
        }
    }

    fun setHidePosition(hidePosition: Boolean) {
        this.hidePosition = hidePosition
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return DepartmentUserViewHolder.create(context, viewGroup)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder !is DepartmentUserViewHolder) {
            return
        }
        viewHolder.container.setBackgroundResource(if (highlighted) DrawableRes.item_background_highlighted else DrawableRes.item_background)
        ImageLoader.getInstance().loadHead(viewHolder.avatarView, users!![i].gid)
        viewHolder.nameView.text = users[i].name
        // The state text is fetched per row at bind time, so it reflects the model only as of the
        // last bind.
        val sate = YDApiClient.getModelManager().stateModel.getUserSate(users[i].gid)

        // An empty state hides the label, and a non-empty state is shown wrapped in square
        // brackets.
        viewHolder.leftTextView.text = if (sate.isEmpty()) sate else "[$sate]"
        viewHolder.leftTextView.visibility = if (sate.isEmpty()) View.GONE else View.VISIBLE
        // The divider shows only when the state equals YDStateModel.OFFLINE; an empty or any other
        // state hides it.
        viewHolder.divider.visibility = if (sate.isEmpty() || sate !=YDStateModel.OFFLINE) View.GONE else View.VISIBLE
        // hidePosition blanks the position text but leaves the view visible.
        viewHolder.rightTextView.text = if (hidePosition) "" else users!![i].position
        viewHolder.container.setOnClickListener(this)

        // onClick casts this tag back to UISimpleUserInfo, so it must hold the whole user object
        // rather than just the gid.
        viewHolder.container.tag = users!![i]

        viewHolder.iconView.visibility = if (selectable) View.VISIBLE else View.GONE
        if (selectable) {
            val state = getSelectionState(users[i].gid)
            // State 0 maps to dialIcon, 1 to smsIcon, and 2 or any other value to copyIcon.
            viewHolder.iconView.setImageBitmap(
                    when (state) {
                        0 -> ChatViewUtils.dialIcon
                        1 -> ChatViewUtils.smsIcon
                        else -> ChatViewUtils.copyIcon
                    })
        }
    }

    override fun onClick(view: View) {
        val userInfo = view.tag as UISimpleUserInfo
        val clickListener = itemClickListener
        if (clickListener != null) {
            // The gid is turned into a String because the listener interface takes String ids, as
            // the session list adapter uses it.
            clickListener.onItemClick(userInfo.gid.toString())
        } else {
            AppNavigator.openUser(context, userInfo.gid, 3, 0)
        }
    }
}
