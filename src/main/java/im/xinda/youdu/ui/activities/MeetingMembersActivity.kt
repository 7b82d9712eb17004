/*
 * Shows the meeting's participant list in a RecyclerView and an end-meeting control that opens a
 * Compose confirmation dialog. The adapter is seeded in onCreate from the current values of three
 * MeetingModel flows. Four coroutines tied to the STARTED state then keep it in step:
 * participantsFlow replaces the list, muteAllFlow and cameraFlow update two adapter fields only
 * when they differ, and changes in memberMap's size trigger a redraw. The dialog's visibility
 * lives in one Compose state field that the click listener and the dialog callbacks both write.
 */
package im.xinda.youdu.ui.activities

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.dp
import im.xinda.youdu.sdk.utils.hide
import im.xinda.youdu.sdk.utils.show
import im.xinda.youdu.ui.adapter.MeetingMembersAdapter
import im.xinda.youdu.ui.databinding.FragmentMeetingMembersListBinding
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.compose.cancelAndConfirm
import im.xinda.youdu.R.string as StringRes
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class MeetingMembersActivity : AppCompatActivity() {
    private var binding: FragmentMeetingMembersListBinding? = null

    private val meetingModel = MeetingModel

    /**
     * Compose state, so writing it from the View click listener recomposes the ComposeView, which
     * shows or removes the dialog.
     */
    private var dialogVisible by mutableStateOf(false)


    private var adapter: MeetingMembersAdapter? = null



    private fun showDialogOnClick(v: View) {
        dialogVisible = true
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentMeetingMembersListBinding.inflate(LayoutInflater.from(this))
        // binding was assigned on the line above, so this non-null assertion cannot fail; later
        // accesses use safe calls.
        setContentView(binding!!.root)

        binding?.appBarLayout?.toolbar?.title = title

        binding?.titleText?.background = ShapeDrawableFactory.instance.createStrokeDrawable(
            Color.TRANSPARENT,
            4.dp,
            Color.parseColor("#E3E3E3"),
            1.dp.toInt()
        )
        binding?.titleText?.text = getString(StringRes.end_meeting)

        binding?.composeView?.setContent {
            // Every way out of the dialog sets dialogVisible back to false: dismissal through
            // onDismissRequest, cancel and confirm. Confirm calls endMeeting first.
            if (dialogVisible)
                Dialog(onDismissRequest = { dialogVisible = false }) {
                    MeetingDialog(
                        title = stringResource(id = StringRes.end_meeting),
                        content = stringResource(id = StringRes.end_meeting_hint),
                    ) {
                        cancelAndConfirm(
                            onConfirm = {
                                meetingModel.endMeeting()
                                dialogVisible = false
                            },
                            onCancel = { dialogVisible = false })
                    }
                }
        }

        binding?.titleText?.setOnClickListener(this::showDialogOnClick)



        // The current flow values are read synchronously, so the list can render before any
        // collector runs. A null account passed to the image or name lookup becomes an empty
        // string.
        adapter = MeetingMembersAdapter(
            data = meetingModel.participantsFlow.value,
            imHost = meetingModel.muteAllFlow.value,
            currentHostAcc = meetingModel.cameraFlow.value,
            getMemberImage = { acc -> meetingModel.getMemberImage(acc ?: "") },
            getMemberName = { acc -> meetingModel.getRemoteMemberName(acc ?: "") },
            onSetHostClick = meetingModel::setPresenter
        )



        binding?.membersRecyclerView?.adapter = adapter
        binding?.membersRecyclerView?.layoutManager = LinearLayoutManager(this)


        lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the activity falls below STARTED and
            // restarts it on return. Emissions while stopped are therefore not applied until the
            // activity is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                meetingModel.participantsFlow.collect {
                    adapter?.data = it
                    adapter?.notifyDataSetChanged()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                meetingModel.muteAllFlow.collect {
                    // Comparing first avoids a full redraw when the flow re-emits the value the
                    // adapter already holds, such as the value seeded in onCreate.
                    if (adapter?.imHost != it) {
                        adapter?.imHost = it
                        adapter?.notifyDataSetChanged()
                    }



                    // The end-meeting text is visible only while muteAllFlow holds true.
                    if (it)
                        binding?.titleText?.show()
                    else
                        binding?.titleText?.hide()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                meetingModel.cameraFlow.collect {
                    if (adapter?.currentHostAcc != it) {
                        adapter?.currentHostAcc = it
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        // Refresh the list whenever the number of known members changes
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // snapshotFlow re-runs this block when snapshot state it reads changes.
                // distinctUntilChanged then drops equal sizes, so a member swap that keeps the
                // count at 3 causes no redraw.
                snapshotFlow {
                    meetingModel.memberMap.size
                }.distinctUntilChanged().collect {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }


}
