/*
 * Renders meeting participants in one of two modes fixed at construction. In the host-picker mode,
 * tapping a remote row reports it as the selection. In the normal member list, a host gets a
 * per-row menu for handing over the host role. Names and avatar URLs come from the supplied
 * callbacks, keyed by the participant's identity value, and avatars load in coroutines launched
 * from the adapter's scope and tracked per holder so recycling can cancel them. Changes to data,
 * imHost, currentHostAcc or currentSelectedPosition take effect only when the affected rows are
 * rebound.
 */
package im.xinda.youdu.ui.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.databinding.MemberItemBinding
import im.xinda.youdu.ui.databinding.PopupWindowMeetingSetHostBinding
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.string as StringRes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import im.xinda.youdu.ui.utils.AvatarLoader

class MeetingMembersAdapter(
    private val isSetHostUI: Boolean = false,
    var data: List<Participant>,
    var imHost: Boolean,
    var currentHostAcc: String? = null,
    private val getMemberImage: suspend (acc: String?) -> String,
    private val getMemberName: (acc: String?) -> String,
    private val onSetHostClick: ((Participant) -> Unit)? = null,
    var currentSelectedPosition: Int? = null,
    private val onParticipantSelected: ((Int, Participant) -> Unit)? = null
) : RecyclerView.Adapter<MeetingMembersAdapter.ViewHolder>() {

    /**
     * ViewHolder，用于缓存和绑定视图
     */
    class ViewHolder(val binding: MemberItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The pending avatar load for this holder. It is replaced on every bind and cancelled on
         * recycle.
         */
        var avatarJob: Job? = null
    }

    /**
     * CoroutineScope，用于管理自身的协程
     */
    private val scope = CoroutineScope(CoroutineUtils.getExceptionHandler())

    /**
     * 设置圆角半径
     */
    private val roundedCornerRadius = ViewUtils.dp(2)

    /**
     * 创建一个圆角背景的 Drawable
     */
    private val badgeBackground: Drawable = ShapeDrawableFactory.instance.createRoundDrawable(Color.parseColor("#5F5F5F"), ViewUtils.dp(2))

    /**
     * 返回数据集的大小
     */
    override fun getItemCount(): Int = data.size

    /**
     * 绑定 ViewHolder 的数据
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val participant = data[position]
        val isLocal = participant is LocalParticipant
        val binding = holder.binding

        // 设置头像
        holder.avatarJob?.cancel()
        holder.avatarJob = scope.launch(Dispatchers.Main) {
            AvatarLoader.load(binding.avatarImageView, getMemberImage.invoke(participant.identity?.value))
        }

        // 设置圆角半径
        if (binding.avatarImageView.roundedRectCornerRadiusPx != roundedCornerRadius) {
            binding.avatarImageView.roundedRectCornerRadiusPx = roundedCornerRadius
        }

        // 设置名称
        binding.firstText.text = "${getMemberName.invoke(participant.identity?.value)}${if (isLocal) holder.itemView.context.getString(StringRes.me_suffix) else ""}"

        // 设置主持人标识
        if (currentHostAcc != null && currentHostAcc == participant.identity?.value) {
            ViewUtils.visible(binding.tvPresenterBadge)
        } else {
            ViewUtils.gone(binding.tvPresenterBadge)
        }

        if (isSetHostUI) {
            // 设为主持人UI显示
            if (isLocal) {
                ViewUtils.gone(binding.ivSelect)
                binding.root.setOnClickListener(null)
            } else {
                ViewUtils.visible(binding.ivSelect)
                // The lambda captures this bind's position and participant, and those are what get
                // reported on a tap.
                binding.root.setOnClickListener {
                    onParticipantSelected?.invoke(position, participant)
                }
                binding.ivSelect.setImageResource(
                    if (currentSelectedPosition != null && position == currentSelectedPosition) {
                        DrawableRes.member_selected
                    } else {
                        DrawableRes.member_unselected
                    }
                )
            }
        } else {
            // 普通成员列表UI显示
            binding.moreImageView.setOnClickListener { showMorePopup(participant, it) }
            // Only a host sees the menu, and never on their own row.
            if (imHost && !isLocal) {
                ViewUtils.visible(binding.moreImageView)
            } else {
                ViewUtils.gone(binding.moreImageView)
            }
        }

        // A single drawable instance serves every badge. The reference comparison avoids
        // reassigning it on each bind.
        if (binding.tvPresenterBadge.background != badgeBackground) {
            binding.tvPresenterBadge.background = badgeBackground
        }
    }

    /**
     * 创建 ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = MemberItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Sets the starting visibility for the mode, and onBindViewHolder still adjusts these
        // views per row.
        if (isSetHostUI) {
            ViewUtils.gone(binding.moreImageView)
            binding.ivSelect.setImageResource(DrawableRes.member_unselected)
            ViewUtils.visible(binding.ivSelect)
        } else {
            ViewUtils.visible(binding.moreImageView)
            ViewUtils.gone(binding.ivSelect)
        }
        return ViewHolder(binding)
    }

    /**
     * 当 ViewHolder 从窗口分离时调用
     */
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * 当 ViewHolder 被回收时，取消其头像加载协程
     */
    override fun onViewRecycled(holder: ViewHolder) {
        // Stops any load still running for this row, so it cannot write into the view after the
        // view is reused.
        holder.avatarJob?.cancel()
        super.onViewRecycled(holder)
    }

    /**
     * 显示弹出窗口
     */
    private fun showMorePopup(p: Participant, view: View) {
        // A fresh popup is built for each tap. Tapping anywhere in its content passes the
        // participant to onSetHostClick and dismisses the popup.
        val binding = PopupWindowMeetingSetHostBinding.inflate(LayoutInflater.from(view.context))

        val popupWindow = PopupWindow(
            binding.root,
            ViewUtils.dp(118).toInt(),
            ViewUtils.dp(69).toInt()
        )

        binding.root.setOnClickListener {
            onSetHostClick?.invoke(p)
            popupWindow.dismiss()
        }

        binding.layout.background = ShapeDrawableFactory.instance.createStrokeDrawable(
            0,
            ViewUtils.dp(7),
            Color.parseColor("#FFE3E3E3"),
            ViewUtils.dp(1).toInt()
        )

        popupWindow.isOutsideTouchable = true
        // The popup is 118dp wide. Shifting it left by 118 - 30 = 88dp puts its right edge 30dp
        // past the anchor's left edge, and the 10dp upward offset overlaps the anchor's bottom
        // slightly.
        popupWindow.showAsDropDown(view, -ViewUtils.dp(118 - 30).toInt(), -ViewUtils.dp(10).toInt())
    }
}
