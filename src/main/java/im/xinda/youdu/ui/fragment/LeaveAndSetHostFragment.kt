/*
 * Shows the meeting participants as a selectable list, and when the user taps the action text it
 * calls MeetingModel.hostAndLeave with the chosen participant. The adapter is first built from the
 * current values of MeetingModel's flows. Four coroutines then keep its fields in step with those
 * flows and redraw it. The selected row lives in the adapter's currentSelectedPosition, which the
 * click handler reads. It is reset to null whenever a different participant list arrives. The
 * action text is shown only while muteAllFlow holds true.
 */
package im.xinda.youdu.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshotFlow
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.adapter.MeetingMembersAdapter
import im.xinda.youdu.ui.databinding.FragmentMeetingMembersListBinding
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.string as StringRes
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class LeaveAndSetHostFragment : Fragment() {
    /**
     * Both references are nullable because they exist only between onCreateView and onDestroyView;
     * the callbacks and collectors use safe calls, so after the view is gone they do nothing.
     */
    private var binding: FragmentMeetingMembersListBinding? = null
    private var adapter: MeetingMembersAdapter? = null

    /**
     * MeetingModel is a Kotlin object, so every flow and map read here is shared, process-wide
     * state.
     */
    private val meetingModel: MeetingModel = MeetingModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMeetingMembersListBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        // The fragment instance can outlive its view, so these references are dropped here to
        // release the old view hierarchy.
        binding = null
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MeetingActivity).setToolbarTitle(getString(StringRes.setHostTitle))

        binding?.let {
            ViewUtils.show(it.tvTips)

            // The flows' current values are read synchronously so the list can draw before any
            // collector emits. On a tap, the previously selected row and the new one are both
            // redrawn: choosing row 3 after row 1 rebinds rows 1 and 3 only.
            adapter = MeetingMembersAdapter(
                isSetHostUI = true,
                data = meetingModel.participantsFlow.value,
                imHost = meetingModel.muteAllFlow.value,
                currentHostAcc = meetingModel.cameraFlow.value,
                getMemberImage = { userAcc -> meetingModel.getMemberImage(userAcc ?: "") },
                getMemberName = { userAcc -> meetingModel.getRemoteMemberName(userAcc ?: "") },
                onParticipantSelected = { position, _ ->
                    val prePosition = adapter?.currentSelectedPosition
                    adapter?.currentSelectedPosition = position
                    prePosition?.let { adapter?.notifyItemChanged(prePosition) }
                    adapter?.notifyItemChanged(position)
                }
            )

            it.membersRecyclerView.adapter = adapter
            it.membersRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            // With no item animator, notifyItemChanged and notifyDataSetChanged redraw rows at
            // once, with no change animation.
            it.membersRecyclerView.itemAnimator = null

            it.titleText.apply {
                background = ShapeDrawableFactory.instance.createRoundDrawable(
                    ViewUtils.color(requireContext(), ColorRes.primary),
                    ViewUtils.dp(4)
                )
                text = getString(StringRes.setHostAndLeave)
                setTextColor(Color.WHITE)
                // The function reference works because onSetHostClick has the View.OnClickListener
                // signature.
                setOnClickListener(::onSetHostClick)
            }
        }

        // Each collector runs only while the fragment is at least STARTED; it is cancelled below
        // that state and restarts from the flow's current value when the fragment returns.
        viewLifecycleOwner.lifecycleScope.apply {
            launch {
                this@LeaveAndSetHostFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    meetingModel.participantsFlow.collectLatest {
                        // The selection is cleared only when the new list is not equal to the old
                        // one. For example, if row 2 is selected and a list with a different
                        // participant arrives, the position becomes null, and the next tap shows
                        // the selectHostFirst toast.
                        if (adapter?.data != it) {
                            adapter?.currentSelectedPosition = null
                        }
                        adapter?.data = it
                        adapter?.notifyDataSetChanged()
                    }

                }
            }
            launch {
                this@LeaveAndSetHostFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    meetingModel.muteAllFlow.collectLatest {
                        // The adapter is redrawn only on a real change, but the visibility below
                        // is applied on every emission.
                        if (adapter?.imHost != it) {
                            adapter?.imHost = it
                            adapter?.notifyDataSetChanged()
                        }
                        if (it) {
                            binding?.titleText?.let { it1 -> ViewUtils.show(it1) }
                        } else {
                            binding?.titleText?.let { it1 -> ViewUtils.hide(it1) }
                        }
                    }
                }
            }
            launch {
                this@LeaveAndSetHostFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    meetingModel.cameraFlow.collectLatest {
                        // The guard keeps repeated equal values from forcing a full redraw.
                        if (adapter?.currentHostAcc != it) {
                            adapter?.currentHostAcc = it
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
            launch {
                this@LeaveAndSetHostFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Refresh the list whenever the number of known members changes
                    snapshotFlow { meetingModel.memberMap.size }
                        .distinctUntilChanged()
                        .collectLatest {
                            adapter?.notifyDataSetChanged()
                        }
                }
            }
        }
    }

    private fun onSetHostClick(v: View?) {
        // With nothing selected, the user sees a toast and no model call is made.
        val selectedPosition = adapter?.currentSelectedPosition ?: run {
            ToastHelper.showResourceToast(StringRes.selectHostFirst)
            return
        }

        // A new participants list clears the selection, so the index still names the picked row.
        adapter?.data?.getOrNull(selectedPosition)?.let { participant ->
            meetingModel.hostAndLeave(participant)
        }
    }
}
