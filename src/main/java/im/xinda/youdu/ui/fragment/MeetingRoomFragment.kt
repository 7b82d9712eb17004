/*
 * Shows a live meeting room as Compose UI inside a fragment and routes its button, menu and back
 * actions to the shared MeetingModel. The composable screens render the room, and each callback
 * goes through a guard (connected room, granted permission) before calling the model. A system
 * back press keeps the meeting running: after overlay permission is granted, the fragment starts
 * the host activity's service, opens a floating window and pops itself. The view's setup in
 * onViewCreated (keep-screen-on flag, menu provider, back callback) is undone in onDestroyView or
 * released with the view lifecycle. When onStart finds no live room, the fragment leaves the
 * meeting screens.
 */
package im.xinda.youdu.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.meeting.room.MeetingMemberScreen
import app.meeting.room.MeetingPresentationModeScreen
import app.meeting.room.MeetingRoomScreen
import app.meeting.room.MeetingRoomSetting
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.ui.activities.MeetingActivity
import im.xinda.youdu.ui.service.MeetingForegroundService
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.compose.cancelAndConfirm
import im.xinda.youdu.ui.widget.compose.cancelAndConfirmAndAlert
import io.livekit.android.room.Room
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes
import kotlinx.coroutines.launch
import util.ClipboardUtils
import util.ConfirmDialogUtils

class MeetingRoomFragment : Fragment() {
    /**
     * MeetingModel is used directly with no constructor, so every read and write here goes to one
     * shared object and the fragment holds no meeting state of its own.
     */
    private val meetingModel = MeetingModel

    /**
     * Resets the audio route first, then pops this fragment; popBackStack throws
     * IllegalStateException once state is saved, so that case is logged and the fragment stays on
     * the stack.
     */
    private fun exitMeeting() {
        meetingModel.resetAudioRoute()
        try {
            parentFragmentManager.popBackStack()
        } catch (e: IllegalStateException) {
            Logger.error(e)
        }
    }

    /**
     * Kept so onDestroyView can remove the exact provider it added; null before
     * installMenuProvider runs and after the view is destroyed.
     */
    private var menuProvider: MenuProvider? = null

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created. The
     * callback ignores the result code and checks canDrawOverlays again; if it is still denied,
     * the same choice as in handleBackPress is shown, so the user can go back to settings or exit.
     */
    private val overlayPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (Settings.canDrawOverlays(context)) {
            lifecycleScope.launch {
                postStartService()
            }
        } else {
            val tips = getString(StringRes.overlayPermissionTips, LanguageUtil.getAppName())
            ConfirmDialogUtils.showConfirm(
                this,
                message = tips,
                positiveTextRes = StringRes.overlayPermissionConfirm,
                onPositiveAction = { requestOverlayPermission() },
                negativeTextRes = StringRes.overlayPermissionCancel,
                onNegativeAction = { exitMeeting() }
            )
        }
    }

    /**
     * Public read of the model's connection state for callers outside this fragment.
     */
    val isMeetingActive: Boolean get() = meetingModel.isConnected()

    /**
     * Compose state, so renderDialog recomposes when it changes; the menu item sets it to true and
     * every dialog button or dismiss sets it to false.
     */
    private val dialogVisibleState = mutableStateOf(false)
    private val dialogVisible get() = dialogVisibleState.value

    /**
     * A null room counts as not connected as well; the user gets a toast and the caller stops.
     */
    private fun isRoomConnected(): Boolean {
        val room = meetingModel.roomStateFlow.value
        if (room?.state != Room.State.CONNECTED) {
            ToastHelper.showToast(getString(StringRes.meetingNotConnected))
            return false
        }
        return true
    }

    /**
     * Does nothing when the meeting or its id is missing; the invite is built in lifecycleScope,
     * so the work is cancelled if the fragment's lifecycle ends first.
     */
    private fun copyMeetingInvite() {
        meetingModel.meetingData?.meeting?.id?.let { meetingID ->
            lifecycleScope.launch {
                val invite = meetingModel.buildMeetingInfo(meetingID)
                ClipboardUtils.copyToClipboard(
                    requireContext(),
                    getString(StringRes.meetingLinkLabel),
                    invite
                )
                ToastHelper.showResourceToast(StringRes.copySuccess)
            }
        }
    }

    private fun setCameraEnabled(enable: Boolean) {
        // Both toggles are dropped, with a toast, while the room is not connected.
        if (!isRoomConnected()) return
        meetingModel.setMuted(enable)
    }

    private fun setMicrophoneEnabled(enable: Boolean) {
        if (!isRoomConnected()) return
        meetingModel.setMicrophoneEnabled(enable)
    }

    private fun navigateToParticipants() {
        findNavController().navigate(IdRes.participantsFragment)
    }

    /**
     * Does nothing when the host activity is not a MeetingActivity.
     */
    private fun showAudioDevices() {
        (activity as? MeetingActivity)?.showAudioDeviceDialog()
    }

    /**
     * Opens the system overlay-permission screen for this app's package; the outcome comes back to
     * overlayPermissionLauncher.
     */
    private fun requestOverlayPermission() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${requireContext().packageName}")
        )
        overlayPermissionLauncher.launch(intent)
    }

    private fun requestPermissions() {
        // Each denied permission in the result gets its own toast with the raw permission name.
        val launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            result.forEach { (permission, granted) ->
                if (!granted) {
                    Toast.makeText(
                        requireContext(),
                        "Missing permission: $permission",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Only ask for the permissions that have not been granted yet
        val permissions = listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        ).filter {
            // If the microphone is granted and the camera is not, only CAMERA is requested; if
            // both are granted the list is empty and no request is made.
            ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_DENIED
        }

        if (permissions.isNotEmpty()) {
            launcher.launch(permissions.toTypedArray())
        }
    }

    private fun setDialogVisible(visible: Boolean) {
        dialogVisibleState.value = visible
    }

    private fun createFloatingWindow() {
        // The service tells requests apart by this action string; if the fragment is detached,
        // context is null and no service is started.
        Intent(context, MeetingForegroundService::class.java).apply {
            action = "action_create_floating_window"
        }.let {
            context?.startService(it)
        }
    }

    private fun postStartService() {
        // Posting to the main looper runs the block after the current callback returns. The
        // service starts first; the floating window needs the overlay permission, so without it
        // the settings screen is opened instead.
        Handler(Looper.getMainLooper()).post {
            (activity as MeetingActivity).startService()
            if (Settings.canDrawOverlays(requireContext().applicationContext)) {
                createFloatingWindow()
            } else {
                requestOverlayPermission()
            }

            // Popping after state is saved would throw, so in that case the fragment stays.
            // Pending transactions run first, so the immediate pop acts on an up-to-date back
            // stack.
            if (!parentFragmentManager.isStateSaved) {
                parentFragmentManager.executePendingTransactions()
                parentFragmentManager.popBackStackImmediate()
            }
        }
    }

    // Leaving the room keeps the meeting running in a floating window, which needs the overlay permission
    fun handleBackPress() {
        // Without the permission, the user chooses between opening settings and leaving the
        // meeting through exitMeeting; with it, the service is started at once.
        if (!Settings.canDrawOverlays(requireContext())) {
            val tips = getString(StringRes.overlayPermissionTips, LanguageUtil.getAppName())
            ConfirmDialogUtils.showConfirm(
                this,
                message = tips,
                positiveTextRes = StringRes.overlayPermissionConfirm,
                onPositiveAction = { requestOverlayPermission() },
                negativeTextRes = StringRes.overlayPermissionCancel,
                onNegativeAction = { exitMeeting() }
            )
        } else {
            postStartService()
        }
    }

    @Composable
    private fun renderDialog() {
        // The mute-all flow is collected only while the dialog is visible; its value picks a
        // three-button dialog (true) or a two-button one (false).
        if (dialogVisible) {
            val state by meetingModel.muteAllFlow.collectAsState()
            if (state) {
                Dialog(onDismissRequest = { setDialogVisible(false) }) {
                    MeetingDialog(
                        title = stringResource(StringRes.meetingDialogTitle),
                        content = stringResource(StringRes.meetingDialogContent)
                    ) {
                        cancelAndConfirmAndAlert(
                            confirmText = stringResource(StringRes.meetingDialogConfirm),
                            alertText = stringResource(StringRes.meetingDialogTitle),
                            onCancelClick = { setDialogVisible(false) },
                            onConfirmClick = {
                                if (meetingModel.participantsFlow.value.size > 1) {
                                    findNavController().navigate(IdRes.participantPickerFragment)
                                    setDialogVisible(false)
                                } else {
                                    meetingModel.applyAudioRoute()
                                    setDialogVisible(false)
                                }
                            },
                            onAlertClick = {
                                meetingModel.notifyMeetingStarted()
                                setDialogVisible(false)
                            }
                        )
                    }
                }
            } else {
                Dialog(onDismissRequest = { setDialogVisible(false) }) {
                    MeetingDialog(
                        title = stringResource(StringRes.meetingDialogConfirm),
                        content = stringResource(StringRes.meetingDialogMessage)
                    ) {
                        // The confirm button (Leave meeting) leaves, as the host's does; Cancel
                        // only closes the dialog.
                        cancelAndConfirm(
                            confirmText = stringResource(StringRes.meetingDialogConfirm),
                            onConfirm = {
                                meetingModel.applyAudioRoute()
                                setDialogVisible(false)
                            },
                            onCancel = { setDialogVisible(false) },
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The whole view is one ComposeView; MeetingRoomScreen passes isPresenting to mainContent,
     * which switches between presentation mode and the member grid.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            MeetingRoomScreen(
                modifier = Modifier.fillMaxSize(),
                meetingModel = meetingModel,
                mainContent = { isPresenting ->
                    if (isPresenting) {
                        MeetingPresentationModeScreen(
                            modifier = Modifier.fillMaxSize(),
                            viewModel = meetingModel
                        )
                    } else {
                        MeetingMemberScreen(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 15.dp)
                        )
                    }
                },
                bottomContent = {
                    MeetingRoomSetting(
                        modifier = Modifier
                            .padding(horizontal = 15.dp)
                            .padding(bottom = 16.dp)
                            .fillMaxWidth()
                            .height(52.dp),
                        meetingModel = meetingModel,
                        onMicrophoneClick = { setMicrophoneEnabled(it) },
                        onCameraClick = { setCameraEnabled(it) },
                        onAudioDeviceClick = { showAudioDevices() },
                        onParticipantClick = { navigateToParticipants() },
                        onLinkClick = { copyMeetingInvite() }
                    )
                }
            )
            // Placed after the screen in the same content block so the dialog is drawn over it and
            // recomposes with dialogVisibleState.
            renderDialog()
        }
    }

    /**
     * Undoes what onViewCreated set up (menu provider and keep-screen-on flag) before the view is
     * torn down.
     */
    override fun onDestroyView() {
        menuProvider?.let {
            requireActivity().removeMenuProvider(it)
        }
        menuProvider = null
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // No live room anymore: leave the meeting screens
        if (meetingModel.roomStateFlow.value == null ||
            meetingModel.roomStateFlow.value?.state == Room.State.DISCONNECTED
        ) {
            // Pops back to the meeting list (ub) and keeps it, because the flag false is not
            // inclusive. This runs whenever the room is null or disconnected on start.
            findNavController().popBackStack(IdRes.ub, false)
            // Same audio reset that exitMeeting does when leaving.
            meetingModel.resetAudioRoute()
        }
    }

    /**
     * Order: keep the screen on, show the back arrow and the meeting title if there is one, then
     * ask for permissions, add the menu and take over the back press.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        (activity as MeetingActivity).showNavigationBack()
        meetingModel.meetingData?.meeting?.title?.let {
            (activity as MeetingActivity).setToolbarTitle(it)
        }

        requestPermissions()
        installMenuProvider()
        registerBackCallback()
    }

    /**
     * The back arrow is shown again after state restore.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        (activity as MeetingActivity).showNavigationBack()
    }

    private fun installMenuProvider() {
        // Added to the activity rather than the fragment, which is why onDestroyView must remove
        // it by reference.
        menuProvider = object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(MenuIds.meeting_room_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    IdRes.actionMeetingDialog -> {
                        setDialogVisible(true)
                        true
                    }
                    // The toolbar home button pops the back stack directly, without the overlay
                    // and service steps that the system back press goes through.
                    android.R.id.home -> {
                        parentFragmentManager.popBackStack()
                        true
                    }
                    else -> false
                }
            }
        }.also { requireActivity().addMenuProvider(it) }
    }

    private fun registerBackCallback() {
        // The callback is created enabled and tied to viewLifecycleOwner, so it handles every
        // system back press while this view exists and is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                }
            }
        )
    }
}
