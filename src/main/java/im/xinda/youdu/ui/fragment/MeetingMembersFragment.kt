package im.xinda.youdu.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.adapter.MeetingMembersAdapter
import im.xinda.youdu.ui.databinding.FragmentMeetingMembersListBinding
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.compose.cancelAndConfirm
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import im.xinda.youdu.R.string as StringRes

class MeetingMembersFragment: Fragment() {

    private var binding: FragmentMeetingMembersListBinding? = null
    private var adapter: MeetingMembersAdapter? = null
    private val model = MeetingModel
    /**
     * Compose state, so a write recomposes the content that reads it in setContent and shows or
     * hides the dialog.
     */
    private val showingDialog = mutableStateOf(false)

    private fun readShowingDialog(): Boolean {
        return showingDialog.value
    }

    private fun writeShowingDialog(value: Boolean) {
        showingDialog.value = value
    }

    private fun onInviteClick(view: View) {
        writeShowingDialog(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentMeetingMembersListBinding.inflate(inflater,container,false)
        return binding?.root
    }

    /**
     * The fragment outlives its view, so binding and adapter are dropped here; the collectors
     * below use safe calls and run in the view's lifecycle scope, so they stop with the view.
     */
    override fun onDestroyView() {
        binding = null
        adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MeetingActivity).setToolbarTitle(getString(StringRes.membersTitle))
        binding?.titleText?.background = ShapeDrawableFactory.createStrokeDrawable(
            radius = ViewUtils.dpToPx(4),
            strokeColor = Color.parseColor("#E3E3E3"),
            strokeWidth = ViewUtils.dpToPx(1).toInt()
        )
        binding?.titleText?.text = getString(StringRes.dialogTitle)

        binding?.composeView?.setContent{
            if(readShowingDialog()) {
                // Dismissing resets the flag so a later click can open the dialog again.
                Dialog(onDismissRequest = {
                    writeShowingDialog(false)
                }) {
                    MeetingDialog(
                        title = stringResource(id = StringRes.dialogTitle),
                        content = stringResource(id = StringRes.dialogMessage),
                        bottomContent = {
                            cancelAndConfirm(
                                onConfirm = {
                                    model.endMeeting()
                                    writeShowingDialog(false)
                                },
                                onCancel = {
                                    writeShowingDialog(false)
                                }
                            )
                        }
                    )
                }
            }
        }

        binding?.titleText?.setOnClickListener(::onInviteClick)

        // Seeded with the flows' current values so the list is filled before the first collection
        // runs.
        adapter = MeetingMembersAdapter(
            data = model.participantsFlow.value,
            imHost = model.muteAllFlow.value,
            currentHostAcc = model.cameraFlow.value,
            getMemberImage = { acc -> model.getMemberImage(acc ?: "") },
            getMemberName = { acc -> model.getRemoteMemberName(acc ?: "") },
            onSetHostClick = model::setPresenter
        )

        binding?.membersRecyclerView?.adapter = adapter
        binding?.membersRecyclerView?.layoutManager = LinearLayoutManager(requireContext())

        // 1. 成员增减变化
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection pauses below STARTED and resumes on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.participantsFlow.collectLatest {
                    adapter?.data = it
                    adapter?.notifyDataSetChanged()
                }
            }
        }

        // 2. imHost 变化，刷新列表并切换按钮显示
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.muteAllFlow.collectLatest {
                    // The comparison skips a full redraw when the value has not changed.
                    if(adapter?.imHost != it) {
                        adapter?.imHost = it
                        adapter?.notifyDataSetChanged()
                    }
                    // The title is visible only while the emitted value is true.
                    if(it) {
                        binding?.titleText?.let(ViewUtils::show)
                    }
                    else {
                        binding?.titleText?.let(ViewUtils::hide)
                    }
                }
            }
        }

        // 3. 观察主持人状态
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.cameraFlow.collectLatest {
                    if(adapter?.currentHostAcc != it) {
                        adapter?.currentHostAcc = it
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        // 4. 观察成员信息数量变化，刷新列表
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only a change in the map's size triggers a refresh. snapshotFlow skips repeated
                // equal sizes, so edits that keep the size do not refresh the list.
                snapshotFlow {
                    model.memberMap.size
                }.distinctUntilChanged().collectLatest {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
