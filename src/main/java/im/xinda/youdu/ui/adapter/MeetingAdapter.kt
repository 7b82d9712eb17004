/*
 * Feeds paged meeting entries into a RecyclerView through PagingDataAdapter, which diffs updates
 * with DIFF_CALLBACK. Each row is a data-bound ItemMeetingBinding. The holder sets the meeting
 * variable and flushes the bindings at once, then onBindViewHolder writes the members line by hand
 * over the result.
 */
package im.xinda.youdu.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.entity.MeetingList
import im.xinda.youdu.ui.databinding.ItemMeetingBinding
import im.xinda.youdu.R.string as StringRes

/**
 * <pre>
 *     desc   : 会议适配器
</pre> *
 */
class MeetingAdapter :
    PagingDataAdapter<MeetingList.Data.Meeting, MeetingAdapter.MeetingViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MeetingList.Data.Meeting>() {
            override fun areItemsTheSame(oldItem: MeetingList.Data.Meeting, newItem: MeetingList.Data.Meeting): Boolean {
                // A matching id marks the same meeting, so an updated entry is treated as a change
                // of that row rather than as a removal plus an insertion.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: MeetingList.Data.Meeting, newItem: MeetingList.Data.Meeting): Boolean {
                // Relies on the meeting type's equals, so any differing field causes that row to
                // be rebound.
                return oldItem == newItem
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        val binding = ItemMeetingBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return MeetingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        // getItem returns null for placeholders that are not loaded yet, and such rows are left
        // untouched.
        getItem(position)?.let {
            holder.bind(it)
            // Set after bind so it overrides any binding of this view. For example, this gives
            // "label: A、B". A null members list prints as an empty list.
            holder.binding.membersText.text = "${holder.binding.root.context.getString(StringRes.meeting_members)}: ${it.members?.joinToString("、") ?: ""}"
        }
    }

    class MeetingViewHolder(val binding: ItemMeetingBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(meeting: MeetingList.Data.Meeting) {
            binding.apply {
                setMeeting(meeting)
                // Applies the binding immediately, so the views hold the new meeting before the
                // row is measured rather than on a later frame.
                executePendingBindings()
            }
        }
    }
}
