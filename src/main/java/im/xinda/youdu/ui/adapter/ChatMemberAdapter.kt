/*
 * Shows a chat's members in a RecyclerView: row 0 is a header and each later row is one member,
 * taken from members at position minus one. The header has two modes. Normally it is a collapsible
 * summary with an arrow. When the listener reports chat-detail mode, it is a single strip of up to
 * seven avatar cells, followed by add and remove buttons. The listener supplies the mode and the
 * permissions, and it receives the add, remove and detail actions. All clicks go through one
 * onClick, which tells them apart by view id and, for avatar cells, by tag.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIPeopleInfo
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.activities.ChatDetailActivity
import im.xinda.youdu.ui.adapter.viewholders.MemberHeaderViewHolder
import im.xinda.youdu.ui.adapter.viewholders.MemberViewHolder
import im.xinda.youdu.ui.widget.HeadPortraitView
import im.xinda.youdu.R
import app.chat.view.AppNavigator

class ChatMemberAdapter(
    private val context: Context,
    var members: List<UIPeopleInfo>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Must be set before the list is laid out, because getItemCount and the header binding
     * dereference it with !!.
     */
    var listener: MemberLayoutListener? = null
    /**
     * When true, only the header row is counted, and outside chat-detail mode the header's info
     * strip is hidden. The arrow click flips it.
     */
    var expanded: Boolean = false

    /**
     * A single session is treated as readOnly: the header container and divider are hidden, and
     * arrow and header clicks are ignored.
     */
    fun setSingleSession(isSingleSession: Boolean) {
        readOnly = isSingleSession
    }

    /**
     * Outside chat-detail mode, hides the header container and divider, as readOnly does.
     */
    var hideButtons: Boolean = false

    /**
     * Adds a start margin of 30 dp to the header info strip and 38 dp to each member avatar.
     */
    var indented: Boolean = false

    var enabled: Boolean = true

    var hideMembers: Boolean = false

    var readOnly: Boolean = false

    /**
     * Type 0 is the header and type 1 a member row; onCreateViewHolder picks the holder by this
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                MemberHeaderViewHolder.create(context, parent)
            } else {
                MemberViewHolder.create(context, parent)
            }

    /**
     * Members are listed only when not expanded, not hidden and not in chat-detail mode. For
     * example, 4 members in the normal list give 5 rows. A null list counts as zero.
     */
    override fun getItemCount(): Int =
            if (expanded || hideMembers || listener!!.isChatDetailAc())
                1
            else
                1 + (members?.size ?: 0)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is MemberHeaderViewHolder -> {
                // Outside chat-detail mode, the info strip is hidden when the listener forbids it
                // or the list is expanded. In chat-detail mode it stays visible, and the status
                // icon shows only when removal is allowed.
                if ((!listener?.canShowMemberLayout()!! || expanded) && !listener!!.isChatDetailAc()) {
                    holder.divider.visibility = View.GONE
                    holder.infoLayout.visibility = View.GONE
                } else {
                    holder.divider.visibility = View.VISIBLE
                    holder.infoLayout.visibility = View.VISIBLE

                    holder.statusIcon.visibility = if (listener!!.removable()) View.VISIBLE else View.GONE
                }
                holder.titleText.text = "${members?.size ?: 0}\u4EBA"
                holder.arrowIcon.setOnClickListener(this)
                holder.statusIcon.setOnClickListener(this)
                holder.container.setOnClickListener(this)
                holder.infoLayout.setOnClickListener(this)

                if (indented) {
                    (holder.infoLayout.layoutParams as LinearLayout.LayoutParams).marginStart =
                            DisplayUtils.dpToPx(context, 30f)
                }

                holder.arrowIcon.isEnabled = enabled
                holder.statusIcon.isEnabled = enabled
                if (readOnly) {
                    //处理单聊的情况
                    holder.divider.visibility = View.GONE
                    holder.container.visibility = View.GONE
                }
                // In chat-detail mode the strip is rebuilt on every bind, so the old cells are
                // cleared first.
                if (listener!!.isChatDetailAc()) {
                    holder.arrowIcon.visibility = View.GONE
                    holder.statusIcon.visibility = View.GONE

                    holder.infoLayout.removeAllViews()

                    // With no member list the strip stays empty and the rest of the header binding
                    // is skipped.
                    members ?: return
                    //一行最多7个格子，成员之后是加人和减人按钮
                    val itemWidth = ResourceUtils.getDimension2(R.dimen.chatMemberAvatarSize).toInt()
                    val space = ResourceUtils.getDimension2(R.dimen.chatMemberEdgeMargin).toInt()
                    // The width left after seven cells and two edge margins is split into six
                    // gaps. For example, width 1080, cell 120 and edge 30 give (1080 - 840 - 60) /
                    // 6 = 30. Here the context must be a ChatDetailActivity.
                    val middleSpace =
                            (((context as ChatDetailActivity).windowManager.defaultDisplay.width - itemWidth * 7 - space * 2) / 6)
                    // Avatars are capped at seven, then trimmed so avatars plus buttons fit in
                    // seven cells. For example, 10 members with both buttons give 7 - 2 = 5
                    // avatars, and 6 members with both buttons also drop to 5.
                    var memberCount = if (members!!.size > 7) 7 else members!!.size
                    var buttonCount = if (listener!!.addable()) 1 else 0
                    if (listener!!.removable()) {
                        buttonCount++
                    }
                    //6个成员且有加减按钮时只显示5个成员
                    if (memberCount == 6 && buttonCount == 2) {
                        memberCount = 5
                    }
                    //满7个成员时为加减按钮让出位置
                    if (memberCount == 7) {
                        memberCount -= buttonCount
                    }
                    // Cells up to memberCount are avatars. The next cell is add if adding is
                    // allowed, and any cell after it is remove.
                    for (i in 1..memberCount + buttonCount) {
                        val pt = if (i <= memberCount) members!![i - 1] else null
                        val memberView = View.inflate(YDApiClient.context, R.layout.chat_member_cell, null)
                        val cellView = memberView.findViewById<HeadPortraitView>(R.id.memberAvatar)
                        val addView = memberView.findViewById<ImageView>(R.id.addMember)
                        val removeView = memberView.findViewById<ImageView>(R.id.removeMember)
                        val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        //手动控制间距
                        layoutParams.setMargins(
                                middleSpace * (i - 1) + space + itemWidth * (i - 1),
                                0,
                                middleSpace,
                                0
                        )
                        // These margins replace the ones set above: cell 1 gets the left edge
                        // margin, cell 7 the right edge margin, and every other cell a trailing
                        // gap of middleSpace.
                        when (i) {
                            1 -> layoutParams.setMargins(space, 0, middleSpace, 0)
                            7 -> layoutParams.setMargins(0, 0, space, 0)
                            else -> layoutParams.setMargins(0, 0, middleSpace, 0)
                        }
                        layoutParams.width = itemWidth
                        layoutParams.height = itemWidth
                        if (i <= memberCount) {
                            addView.visibility = View.GONE
                            removeView.visibility = View.GONE
                            cellView.visibility = View.VISIBLE
                            cellView.layoutParams = layoutParams
                            val gid = pt!!.gid
                            // The member index is stored so onClick can look the member up again.
                            cellView.tag = i - 1
                            ImageLoader.getInstance().loadHead(cellView, gid)

                        } else if (i == memberCount + 1 && listener!!.addable()) {
                            addView.visibility = View.VISIBLE
                            removeView.visibility = View.GONE
                            cellView.visibility = View.GONE
                            addView.setOnClickListener(this)
                            // 111 and 112 mark the add and remove cells for the memberAvatar
                            // branch of onClick.
                            cellView.tag = 111
                            addView.layoutParams = layoutParams
                        } else {
                            addView.visibility = View.GONE
                            removeView.visibility = View.VISIBLE
                            cellView.visibility = View.GONE
                            cellView.tag = 112
                            removeView.setOnClickListener(this)
                            removeView.layoutParams = layoutParams
                        }
                        cellView.setOnClickListener(this)
                        holder.infoLayout?.addView(memberView)
                    }
                } else {
                    // avatarView shows the arrow drawable that matches expanded.
                    holder.avatarView.setImageDrawable(ResourceUtils.getDrawable(if (expanded) R.drawable.arrow_expanded else R.drawable.arrow_collapsed))
                    holder.container.visibility = if (hideButtons || readOnly) View.GONE else View.VISIBLE
                    holder.divider.visibility = if (hideButtons || readOnly) View.GONE else View.VISIBLE
                }
            }
            holder is MemberViewHolder -> {
                val pt = members!![position - 1]
                holder.deptText.text = pt.name

                // The badge shows only for admins. An admin who is also the initiator is labelled
                // as initiator.
                holder.titleText.visibility = if (pt.isAdmin) View.VISIBLE else View.GONE
                if (pt.isInitiator) {
                    holder.titleText.setText(R.string.initiator)
                } else {
                    holder.titleText.setText(R.string.admin)
                }

                val state = UIModel.getUserState(pt.gid)
                // A non-empty user state is put in brackets before the job text.
                holder.nameText.text = if (StringUtils.isEmptyOrNull(state)) pt.job else "[$state] ${pt.job}"
                ImageLoader.getInstance().loadHead(holder.avatarView, pt.gid)

                // The handler is replaced on each bind, so a recycled row opens the member it now
                // shows.
                holder.infoLayout.setOnClickListener {
                    AppNavigator.openUser(context, pt.gid, 1, 0L)
                }

                // Members of another enterprise get their enterprise name after a dot, and the
                // name width is capped. The cap is 130 dp for admins or 160 dp otherwise, plus 15
                // dp for each further whole 360 of screen width. For example, width 1080 gives 3 -
                // 1 = 2 steps, so a non-admin gets 190 dp.
                if (UserInfo.isOtherEnt(pt.gid)) {
                    holder.statusText.visibility = View.VISIBLE
                    holder.statusText.text = " \u00B7 ${pt.entName}"
                    holder.deptText.maxWidth = DisplayUtils.dpToPx(
                            context,
                            (if (pt.isAdmin) 130f else 160f) + ((DisplayUtils.getScreenWidth(context) / 360) - 1) * 15
                    ).toInt()
                } else {
                    // The cap is lifted again here, since a recycled row may still carry it from
                    // an earlier bind.
                    holder.deptText.maxWidth = Integer.MAX_VALUE
                    holder.statusText.visibility = View.GONE
                }
                if (indented) {
                    (holder.avatarView.layoutParams as LinearLayout.LayoutParams).marginStart =
                            DisplayUtils.dpToPx(context, 38f).toInt()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addMember -> listener?.onAddMember()
            R.id.removeMember -> listener?.onRemoveMember()
            // readOnly blocks the arrow. In chat-detail mode the arrow opens member detail.
            // Otherwise it toggles expanded and rebinds everything, which switches the count
            // between header-only and the full list.
            R.id.arrow_img -> {
                if (readOnly) {
                    return
                }
                if (listener!!.isChatDetailAc()) {
                    listener?.onMemberDetail()
                } else {
                    expanded = !expanded
                    notifyDataSetChanged()
                }
            }
            R.id.member_header_container -> {
                if (readOnly) {
                    return
                }
                listener?.onMemberDetail()
            }
            R.id.memberAvatar -> {
                // An avatar cell's tag holds a member index or a marker. The markers 111 and 112
                // trigger add or remove and return before any profile is opened.
                val pt =
                        when (v?.tag) {
                            111 -> {//点击添加按钮
                                listener?.onAddMember()
                                return
                            }
                            112 -> {//点击删除按钮
                                listener?.onRemoveMember()
                                return
                            }
                            else -> {//点击头像弹出人员信息
                                members!![v?.tag as Int]
                            }
                        }
                AppNavigator.openUser(context, pt.gid, 1, 0L)
            }
        }
    }

    /**
     * Implemented by the host screen. Its mode and permission answers are read on every bind.
     */
    interface MemberLayoutListener {

        fun canShowMemberLayout(): Boolean

        fun onAddMember()

        fun onRemoveMember()

        fun onMemberDetail()

        fun removable(): Boolean

        fun addable(): Boolean

        //所有成员置顶，添加和删除在成员之后
        fun isChatDetailAc(): Boolean
    }
}
