/*
 * Lets the user enter a nine-digit meeting number, pick the camera and microphone settings, and
 * join a meeting, moving to the in-room screen once the meeting model reports a room. The fields
 * backed by mutableStateOf are read by three Compose views: the camera preview, the control
 * buttons and the number field. Reads there recompose when the fields change, while the classic
 * join button is enabled and disabled directly. When the view is created, permissions are
 * requested, room state is observed and a number passed in arguments triggers an immediate join.
 * Only then is the UI built.
 */
package im.xinda.youdu.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import io.livekit.android.LiveKit as TextMessageJson
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ShapeDrawableFactory
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.R
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.databinding.DialogMeetingBinding
import im.xinda.youdu.ui.widget.compose.MeetingButton
import im.xinda.youdu.ui.widget.compose.MeetingTextField
import io.livekit.android.compose.ui.CameraPreview
import io.livekit.android.room.track.CameraPosition
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class JoinMeetingFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the view binding is not held after its
     * view is gone.
     */
    private var _binding: DialogMeetingBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; any use outside
     * that window throws.
     */
    private val binding get() = _binding!!
    /**
     * The model handles joining, room state, mute state and audio devices, and every call in this
     * fragment goes through it.
     */
    private val meetingModel = MeetingModel
    private val meetingIdState = mutableStateOf("")
    private val errorMessageState = mutableStateOf<String?>(null)
    /**
     * Kept as the inverse of videoOffState by the camera button, and gates the preview together
     * with permissionsGrantedState.
     */
    private val cameraOnState = mutableStateOf(false)
    private val permissionsGrantedState = mutableStateOf(false)
    private val audioOffState = mutableStateOf(false)
    /**
     * Defaults start with video off and audio on, so the camera preview is hidden until the user
     * turns the camera on.
     */
    private val videoOffState = mutableStateOf(true)

    /**
     * Plain property views over the Compose state holders, so ordinary code can read and write
     * them while Compose still sees the change.
     */
    private var videoOff: Boolean
        get() = videoOffState.value
        set(value) {
            videoOffState.value = value
        }

    private var audioOff: Boolean
        get() = audioOffState.value
        set(value) {
            audioOffState.value = value
        }

    private var cameraOn: Boolean
        get() = cameraOnState.value
        set(value) {
            cameraOnState.value = value
        }

    private var permissionsGranted: Boolean
        get() = permissionsGrantedState.value
        set(value) {
            permissionsGrantedState.value = value
        }

    private var errorMessage: String?
        get() = errorMessageState.value
        set(value) {
            errorMessageState.value = value
        }

    private var meetingId: String
        get() = meetingIdState.value
        set(value) {
            meetingIdState.value = value
        }

    /**
     * Reads MEETING_ID from the arguments and removes it before joining, so a recreated view finds
     * no argument and does not join a second time. With no number, the keyboard is hidden instead.
     */
    private fun loadMeetingIdFromArguments() {
        meetingId = arguments?.getString("MEETING_ID") ?: ""
        if (meetingId.isNotEmpty()) {
            arguments?.remove("MEETING_ID")
            joinMeeting()
        } else {
            ViewUtils.hideKeyboard(binding.root)
        }
    }

    /**
     * Valid only when the number is exactly nine characters and all digits. For example,
     * "123456789" passes, while "12345678" and "12345678a" fail.
     */
    private fun isValidMeetingId(meetingId: String): Boolean {
        return meetingId.length == 9 && meetingId.matches("\\d+".toRegex())
    }

    /**
     * Collection runs only while the view is at least STARTED and restarts when it is started
     * again. The first non-null room moves the user to the in-room destination.
     */
    private fun observeRoomState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                meetingModel.getRoomStateFlow().collectLatest { room ->
                    if (room != null) {
                        findNavController().navigate(R.id.in_room_fragment_destination)
                    }
                }
            }
        }
    }

    /**
     * Input is cut to nine characters, so "1234567890" is stored as "123456789". Any error is
     * cleared, and the join button is dimmed and disabled below nine characters.
     */
    private fun onMeetingIdChanged(input: String) {
        val filtered = if (input.length > 9) input.substring(0, 9) else input
        meetingId = filtered
        errorMessage = null
        if (meetingId.length < 9) {
            binding.textView.alpha = 0.5f
            binding.textView.isEnabled = false
        } else {
            binding.textView.alpha = 1.0f
            binding.textView.isEnabled = true
        }
    }

    /**
     * When the number is not valid, the message depends on why. Anything that is not all digits,
     * including an empty string, gets the wrong-ID message. An all-digit number of the wrong
     * length gets the ID-rule message.
     */
    private fun onJoinClicked(view: View) {
        if (!isValidMeetingId(meetingId)) {
            if (!meetingId.matches("\\d+".toRegex())) {
                errorMessage = getString(R.string.meeting_wrong_ID)
            } else if (meetingId.length != 9) {
                errorMessage = getString(R.string.meeting_id_rule)
            }
        } else {
            joinMeeting()
        }
    }

    /**
     * Only permissions still denied are requested. If none are denied, permissionsGranted is set
     * right away and no dialog is shown.
     */
    private fun requestPermissions() {
        val requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            ::onPermissionsResult
        )

        val requestedPermissions = listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        )
        val permissionsToRequest = requestedPermissions.filter {
            ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_DENIED
        }

        if (permissionsToRequest.isNotEmpty()) {
            requestPermissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            permissionsGranted = true
        }
    }

    /**
     * Shows a toast for each denied permission. permissionsGranted is true only if every returned
     * entry was granted.
     */
    private fun onPermissionsResult(grants: Map<String, Boolean>) {
        for ((permission, granted) in grants) {
            if (!granted) {
                Toast.makeText(requireContext(), "Missing permission: $permission", Toast.LENGTH_SHORT).show()
            }
        }
        permissionsGranted = grants.all { it.value }
    }

    private fun joinMeeting() {
        // The audio, video and mute flags are passed inverted, so each argument is true when that
        // feature is on; the mute flag is read from the model's current flow value.
        meetingModel.joinMeeting(meetingId, !audioOff, !videoOff, !meetingModel.getMuteFlow().value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TextMessageJson.init is called with the context in onCreate, before any view exists.
        TextMessageJson.init(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = DialogMeetingBinding.inflate(inflater, container, false)
        binding.textView.text = getString(R.string.meeting_plus_sign)
        return _binding?.root
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        (activity as MeetingActivity).showNavigationClose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Setup is ordered so the room observer is running before loadMeetingIdFromArguments can start
     * a join from arguments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requestPermissions()
        observeRoomState()
        loadMeetingIdFromArguments()
        ImageLoader.getInstance().loadHead(
            binding.headPortraitView,
            YDApiClient.getModelManager().ydAccountInfo.gid
        )
        binding.textView.background = ShapeDrawableFactory.instance.createRoundDrawable(
            ViewUtils.getColor(requireContext(), R.color.meeting_r_button_color),
            ViewUtils.dp(4)
        )
        binding.composeView2.setContent {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Collected as state, so the audio button's tint updates whenever the model's mute
                // flow changes.
                val mute by meetingModel.getMuteFlow().collectAsState()
                MeetingButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    text = stringResource(id = R.string.meeting_camera),
                    icon = painterResource(id = if (videoOff) R.drawable.icon_camera_off_white else R.drawable.icon_camera_on_white),
                    filter = ColorFilter.tint(colorResource(id = if (videoOff) R.color.meeting_control_off_color else R.color.meeting_control_on_color)),
                    onclick = {
                        videoOff = !videoOff
                        cameraOn = !videoOff
                    }
                )
                Spacer(modifier = Modifier.width(6.dp))
                MeetingButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    text = stringResource(id = R.string.meeting_mic),
                    icon = painterResource(id = if (audioOff) R.drawable.icon_mic_off_white else R.drawable.icon_mic_on_white),
                    filter = ColorFilter.tint(colorResource(id = if (audioOff) R.color.meeting_control_off_color else R.color.meeting_control_on_color)),
                    onclick = { audioOff = !audioOff }
                )
                Spacer(modifier = Modifier.width(6.dp))
                MeetingButton(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    text = meetingModel.getAudioDevices().firstOrNull { it.isSelected }?.name
                        ?: stringResource(id = R.string.meeting_audio),
                    icon = painterResource(id = meetingModel.getAudioDevices().firstOrNull { it.isSelected }?.drawableId
                        ?: R.drawable.icon_audio_speaker_white),
                    filter = ColorFilter.tint(colorResource(id = if (mute) R.color.meeting_control_off_color else R.color.meeting_control_on_color)),
                    onclick = {
                        (activity as? MeetingActivity)?.showAudioDeviceDialog()
                    }
                )
            }
        }

        // The click still goes through onJoinClicked validation, so an invalid number shows an
        // error rather than joining.
        binding.textView.setOnClickListener(::onJoinClicked)

        binding.composeView3.setContent {
            // Recomputed only when meetingId changes. A space goes after every third digit except
            // the last, so "123456789" becomes "123 456 789" and "1234" becomes "123 4". The
            // cursor is placed at the end of the text.
            val formattedMeetingId = remember(meetingId) {
                // Add space every three characters
                val formattedText = buildString {
                    for (i in meetingId.indices) {
                        append(meetingId[i])
                        if ((i + 1) % 3 == 0 && i != meetingId.lastIndex) {
                            append(" ")
                        }
                    }
                }
                TextFieldValue(
                    text = formattedText,
                    selection = TextRange(formattedText.length)
                )
            }
            val hintText = getString(R.string.meeting_put_meeting_num)
            MeetingTextField(
                value = formattedMeetingId,
                onValueChange = { newState ->
                    // Remove whitespace and update the original meetingId
                    val cleanText = buildString {
                        newState.text.forEach {
                            if (!it.isWhitespace()) append(it)
                        }
                    }
                    onMeetingIdChanged(cleanText)
                },
                hintText = hintText,
                errorMessage = errorMessage,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isHintVisible = meetingId.isEmpty()
            )
        }
        binding.composeView1.setContent {
            // The front camera preview is mirrored, and it appears only after permissions are
            // granted and the user turns the camera on.
            if (permissionsGranted && cameraOn) {
                CameraPreview(
                    cameraPosition = CameraPosition.FRONT,
                    mirrored = true
                )
            }
        }
    }
}
