/*
 * Shows a list of sessions as icon-and-title rows in a RecyclerView, binding each row by position
 * from the supplied list. The clicked row's session id travels through the row container's tag to
 * onClick. onClick hands the id to a registered OnItemClickListener or, when none is set, opens
 * the chat session directly. setHighlighted switches the background used for rows bound after the
 * call.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.item.UISimpleSessionInfo
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.adapter.viewholders.ImageTextViewHolder
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.string as StringRes

class SessionListAdapter(private val context: Context, private val sessions: List<UISimpleSessionInfo>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private var itemClickListener: OnItemClickListener? = null
    private var highlighted: Boolean = false

    override fun getItemCount(): Int {
        // A null list is shown as empty rather than failing.
        return sessions?.size ?: 0
    }

    /**
     * Linear search by session id; returns false for a null list or when no entry matches.
     */
    fun hasSession(sessionId: String): Boolean {
        val session = sessions?.find {
            sessionId == it.sessionId
        }
        return session != null
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return ImageTextViewHolder.create(context, viewGroup)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder !is ImageTextViewHolder) {
            return
        }
        // The background is set on every bind because recycled holders keep the previous row's
        // drawable.
        viewHolder.container.setBackgroundResource(if (highlighted) DrawableRes.item_background_highlighted else DrawableRes.item_background)
        ImageLoader.getInstance().loadSessionIcon(viewHolder.avatarView, sessions!![i].sessionId)
        viewHolder.titleView.text = sessions[i].title
        viewHolder.container.setOnClickListener(this)
        // onClick reads this value back and casts it to String, so the tag must stay the session
        // id.
        viewHolder.container.tag = sessions[i].sessionId

        val isInter = SessionInfo.isInter(sessions[i].type)
        viewHolder.updateState(isInter, sessions[i].isDeptGroup)
        if (sessions[i].isDeptGroup) {
            // A department group with belongDeptId 0 gets the top-level label, and any other value
            // gets the sub-department label.
            viewHolder.groupTagView.text = if (sessions[i].belongDeptId == 0) ResourceUtils.getFormattedString(StringRes.dept_group_label_top) else ResourceUtils.getFormattedString(StringRes.dept_group_label_sub)
        } else {
            // Cleared explicitly so a recycled holder does not keep a label left by a department
            // group row.
            viewHolder.groupTagView.text = ""
        }
    }

    override fun onClick(view: View) {
        val sessionId = view.tag as String
        val clickListener = itemClickListener
        if (clickListener != null) {
            clickListener.onItemClick(sessionId)
        } else {
            AppNavigator.openChatSession(context, sessionId)
        }
    }
}
