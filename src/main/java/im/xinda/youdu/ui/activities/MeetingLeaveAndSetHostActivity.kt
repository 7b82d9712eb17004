/*
 * Shows the meeting's participants as a single-choice list and, on confirm, passes the chosen
 * participant to MeetingModel.hostAndLeave and closes the screen. The adapter is seeded from the
 * model flows' current values, then four collectors keep it in step while the activity is at least
 * STARTED. Those collectors track the participant list, the muteAllFlow value (the adapter's
 * imHost and the confirm button's visibility), the cameraFlow value (currentHostAcc) and the
 * member count. A row tap moves the selection, and any different participant list clears it, so
 * confirm always reads the index against the current data.
 */
package im.xinda.youdu.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.adapter.MeetingMembersAdapter
import im.xinda.youdu.ui.databinding.FragmentMeetingMembersListBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.string as StringRes

class MeetingLeaveAndSetHostActivity : AppCompatActivity() {
    private var binding: FragmentMeetingMembersListBinding? = null
    private var adapter: MeetingMembersAdapter? = null

    private val model = MeetingModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentMeetingMembersListBinding.inflate(
            LayoutInflater.from(this)
        )
        // The non-null assertion holds because binding was assigned on the line above.
        setContentView(binding!!.root)

        binding?.let { b ->
            b.appBarLayout.toolbar.title = getString(StringRes.leaveAndSetHostTitle)
            ViewUtils.show(b.tvTips)
            adapter = MeetingMembersAdapter(
                true,
                model.participantsFlow.value,
                model.muteAllFlow.value,
                model.cameraFlow.value,
                { acc -> model.getMemberImage(acc ?: "") },
                { acc -> model.getRemoteMemberName(acc ?: "") }
            ) { position, item ->
                val oldPos = adapter?.currentSelectedPosition
                // The old position is read before it is overwritten so both rows redraw; for
                // example, moving from row 2 to row 5 refreshes rows 2 and 5, while a first
                // selection refreshes only the new row.
                adapter?.currentSelectedPosition = position
                if (oldPos != null) {
                    adapter?.notifyItemChanged(oldPos)
                }
                adapter?.notifyItemChanged(position)
            }
            b.membersRecyclerView.adapter = adapter
            b.membersRecyclerView.layoutManager = LinearLayoutManager(this)
            // Without an item animator, notifyItemChanged rebinds rows in place with no change
            // animation.
            b.membersRecyclerView.itemAnimator = null
            // The confirm button gets a rounded background in the main colour with a 4dp corner
            // radius.
            b.titleText.background = ShapeDrawableFactory.instance
                .createRoundDrawable(
                    ViewUtils.getColor(this, ColorRes.main), ViewUtils.dp(4)
                )
            b.titleText.text = getString(StringRes.leaveAndSetHostConfirm)
            b.titleText.setTextColor(Color.WHITE)
            b.titleText.setOnClickListener { v: View ->
                confirmHostSelection(
                    v
                )
            }

        }

        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and starts again when
            // it returns.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.participantsFlow.collectLatest {
                    // Lists are compared by equality, so an equal list keeps the selection, while
                    // a different one clears it because the index could now point at another
                    // member.
                    if (adapter?.data != it) {
                        adapter?.currentSelectedPosition = null
                    }
                    adapter?.data = it
                    adapter?.notifyDataSetChanged()
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.muteAllFlow.collectLatest {
                    // The adapter is redrawn only when the value differs from imHost, but the
                    // button visibility is applied on every emission.
                    if (adapter == null || adapter?.imHost != it) {
                        adapter?.imHost = it
                        adapter?.notifyDataSetChanged()
                    }
                    if (it) {
                        binding?.titleText?.let { ViewUtils.show(it) }
                    } else {
                        binding?.titleText?.let { ViewUtils.hide(it) }
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.cameraFlow.collectLatest {
                    // This redraws only when the account actually changes, which avoids rebinding
                    // the whole list on repeated values.
                    if (adapter?.currentHostAcc != it) {
                        adapter?.currentHostAcc = it
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Refresh the list whenever the number of members changes
                snapshotFlow { model.memberMap.size }
                    .distinctUntilChanged()
                    .collectLatest {
                        adapter?.notifyDataSetChanged()
                    }
            }
        }
    }

    private fun confirmHostSelection(v: View) {
        // With no selection, a toast is shown and the screen stays open.
        if (adapter?.currentSelectedPosition == null) {
            ToastHelper.showResourceToast(StringRes.noHostSelected)
        } else {
            // The selection is an index into data, which the participants collector clears
            // whenever it replaces data with a different list. If the index is now out of range, getOrNull yields null and
            // nothing happens, so the screen stays open.
            adapter?.data?.getOrNull(adapter?.currentSelectedPosition ?: -1)?.let {
                model.hostAndLeave(it)
                // The activity closes only after hostAndLeave has been called with the selected
                // participant.
                finish()
            }
        }

    }
}
