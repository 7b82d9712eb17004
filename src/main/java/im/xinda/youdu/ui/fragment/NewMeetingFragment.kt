package im.xinda.youdu.ui.fragment

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.databinding.DialogMeetingBinding
import im.xinda.youdu.ui.widget.compose.MeetingTextInput
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.string as StringRes
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NewMeetingFragment : Fragment() {

    /**
     * Valid only between onCreateView and onDestroyView; every binding!! access must stay inside
     * that window.
     */
    private var binding: DialogMeetingBinding? = null
    private val meetingModel = MeetingModel
    private var isEnabled = true
    private val meetingId = mutableStateOf(getDefaultMeetingId())
    private val errorMessage = mutableStateOf<String?>(null)

    private fun startMeeting() {
        meetingModel.createMeeting(meetingId.value, true, false,true)
    }

    /**
     * An empty meeting ID shows the required-ID error and disables the join button; any non-empty
     * ID clears both.
     */
    private fun updateJoinButton() {
        if (meetingId.value.isEmpty()) {
            errorMessage.value = getString(StringRes.meetingIdRequired)
            binding!!.textView.isEnabled = false
        } else {
            errorMessage.value = null
            binding!!.textView.isEnabled = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogMeetingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Drops the view references so the fragment does not hold the destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.setupRootView(binding!!.root)
        binding!!.textView.background = ShapeDrawableFactory.createRoundDrawable(
            ViewUtils.resolveColor(requireContext(), ColorRes.startButtonColor), ViewUtils.dp(4)
        )

        // Reading meetingId and errorMessage state here makes the input recompose whenever either
        // changes.
        binding!!.composeView3.setContent {
            MeetingTextInput(
                value = meetingId.value,
                label = "",
                onValueChange = { input ->
                    meetingId.value = input
                    updateJoinButton()
                },
                errorMessage = errorMessage.value,
                isError = meetingId.value.isEmpty()
            )
        }

        binding!!.textView.setOnClickListener {
            startMeeting()
        }
        requestPermissions()
        collectMeetingState()
        ImageLoader.getInstance()
            .loadHead(binding!!.headPortraitView, YDApiClient.getModelManager().ydAccountInfo.gid)
        // Syncs the button and error with the default ID, since onValueChange only fires on user
        // edits.
        updateJoinButton()
    }

    private fun getDefaultMeetingId(): String {
        val userInfo = YDApiClient.getModelManager().orgModel.findUserInfo(
            YDApiClient.getModelManager().ydAccountInfo.gid
        )
        // The fragment has no context yet while its properties are initialized
        return YDApiClient.getContext().getString(StringRes.defaultMeetingIdFormat, UIModel.getOrgDisplayName(userInfo))
    }

    /**
     * The host activity must be a MeetingActivity, otherwise this cast throws.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        (activity as MeetingActivity).showNavigationClose()
    }

    /**
     * Collection runs only while the view is at least STARTED and is restarted each time it gets
     * there again; any non-null room state navigates to the meeting room.
     */
    private fun collectMeetingState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                meetingModel.getRoomStateFlow().collectLatest { room ->
                    if (room != null) {
                        findNavController().navigate(IdRes.actionToMeetingRoom)
                    }
                }
            }
        }
    }

    /**
     * Only permissions still denied are requested, so the launcher never runs when both are
     * already granted; each permission refused in the dialog gets its own toast.
     */
    private fun requestPermissions() {
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grantResults ->
                grantResults.forEach { (permission, isGranted) ->
                    if (!isGranted) {
                        Toast.makeText(requireContext(), "Missing permission: $permission", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        // 检查是否缺少权限
        val permissionsToRequest = arrayOf("android.permission.RECORD_AUDIO", "android.permission.CAMERA")
            .filter { permission ->
                ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED
            }
            .toTypedArray()

        if (permissionsToRequest.isNotEmpty()) {
            requestPermissionLauncher.launch(permissionsToRequest)
        }
    }
}
