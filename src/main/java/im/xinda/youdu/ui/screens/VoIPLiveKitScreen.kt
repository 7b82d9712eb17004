/*
 * Hosts a LiveKit meeting room as a Compose screen, with the shared state read from and written to
 * the MeetingModel singleton. When the screen is entered it keeps the display on, styles the
 * status bar, requests microphone and camera access, registers audio device listeners and watches
 * roomFlow so that a disconnect raises a dialog. Leaving by back press only works once the overlay
 * permission is granted. In that case a foreground service and a floating window are started
 * before the activity finishes; otherwise a dialog leads to the system overlay settings, and the
 * launcher result checks the permission again. The room controls toggle the camera and microphone,
 * open an audio device sheet or open the members screen, and a short status tip fed by trackFlow
 * fades in and out.
 */
package im.xinda.youdu.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.utils.AudioDeviceMonitor
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.ui.activities.VoIPMembersActivity
import im.xinda.youdu.ui.service.MeetingForegroundService
import im.xinda.youdu.ui.utils.StatusBarUtils
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.compose.MeetingButtonInRoom
import im.xinda.youdu.ui.widget.compose.cancelAndConfirm
import im.xinda.youdu.ui.widget.compose.voIPAlarmDialog
import io.livekit.android.events.collect
import io.livekit.android.room.Room
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.meeting.room.LiveKitToolBar
import app.meeting.room.MeetingRoomScreen
import app.meeting.room.instance
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.string as StringRes

/**
 * Chooses between two leave dialogs, and recomposes to the other one when isLiveFlow changes. In
 * both cases onDismiss runs before any finish call, so the caller's flag is cleared first.
 */
@Composable
private fun LeavingDialog(onDismiss: () -> Unit) {
    val meetingModel = MeetingModel
    // Collected as state so that a change in the live flag switches which branch is shown.
    val isLive by meetingModel.isLiveFlow.collectAsState()
    val context = LocalContext.current
    // The confirm-to-leave dialog appears only when livekitType is 0 and the meeting is live. In
    // every other case the alarm dialog is shown: its confirm hangs up (closes the call, leaves
    // the room) and finishes the host activity; cancel only dismisses.
    val shouldShowLeaveAlert = meetingModel.currentParams?.livekitType == 0 && isLive
    if (shouldShowLeaveAlert) {
        Dialog(onDismissRequest = onDismiss) {
            MeetingDialog(
                title = stringResource(StringRes.leavingDialogTitle),
                content = stringResource(StringRes.leavingDialogMessage),
            ) {
                cancelAndConfirm(
                    stringResource(android.R.string.ok),
                    stringResource(android.R.string.cancel),
                    {
                        // This confirm only finishes the activity; unlike the alarm branch, it
                        // does not close the session or touch the audio route.
                        onDismiss()
                        (context as? Activity)?.finish()
                    },
                    onDismiss,
                )
            }
        }
    } else {
        Dialog(onDismissRequest = onDismiss) {
            // The confirm runs in this order: dismiss, close the session if one exists (it is
            // skipped when getSession returns null), apply the audio route, then finish.
            voIPAlarmDialog(
                content = stringResource(StringRes.leavingAlarmText),
                onConfirm = {
                    onDismiss()
                    VoipSessionManager.getSession()?.voipId?.let { VoipSessionManager.closeSession(it, 4) }
                    meetingModel.applyAudioRoute()
                    (context as? Activity)?.finish()
                },
                onCancel = { onDismiss() },
            )
        }
    }
}

/**
 * The message has the app name filled in. The arguments to cancelAndConfirm follow the same order
 * as in LeavingDialog: confirm label, cancel label, confirm action, cancel action.
 */
@Composable
fun RequestFloatWindowPermissionDialog(
    modifier: Modifier = Modifier,
    onExit: () -> Unit,
    onConfirm: () -> Unit,
) {
    MeetingDialog(
        title = "",
        content = stringResource(StringRes.floatWindowPermissionMessage, LanguageUtil.getAppName()),
    ) {
        val exitText = stringResource(StringRes.floatWindowPermissionExit)
        cancelAndConfirm(
            stringResource(StringRes.floatWindowPermissionConfirm),
            exitText,
            onConfirm,
            onExit,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VoIPLiveKitScreen(
    modifier: Modifier = Modifier,
    title: String = "",
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Each flag drives one overlay inside the Box below. They are independent of each other, and
    // each is reset by its own dismiss handlers.
    var showLeavingDialog by remember { mutableStateOf(false) }
    var showFloatWindowDialog by remember { mutableStateOf(false) }
    var showInfoDialog by remember { mutableStateOf(false) }
    var showExitDialog by remember { mutableStateOf(false) }
    var showStatusDialog by remember { mutableStateOf(false) }
    var showSettingsSheet by remember { mutableStateOf(false) }
    val meetingModel = MeetingModel
    val statusText by meetingModel.trackFlow.collectAsState()
    // Starts at 0 so the status tip stays invisible until the fade-in runs.
    val alphaAnim = remember { Animatable(0f) }
    // Returns from the overlay permission settings page
    val overlayLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) {
        // When the permission is now granted, the service and floating window are started with no
        // launcher passed in, so the settings page is not relaunched from here. The activity then
        // finishes. Otherwise the permission dialog is shown again.
        if (Settings.canDrawOverlays(context)) {
            requestOverlayPermission(context)
            (context as? Activity)?.finish()
        } else {
            showFloatWindowDialog = true
        }
    }
    // The result map holds one entry per requested permission. Each denied entry produces its own
    // toast, and no second request is made.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { permissions ->
        permissions.forEach { (permission, granted) ->
            if (!granted) {
                Toast.makeText(context, "Missing permission: $permission", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Back only finishes the activity when checkOverlayPermission returns true, and by then it has
    // already queued the service start. Without the permission, the dialog opens and the screen
    // stays.
    BackHandler {
        if (checkOverlayPermission(context, overlayLauncher) { showFloatWindowDialog = true }) {
            (context as? Activity)?.finish()
        }
    }

    // With the Unit key this runs once, when the screen enters composition. onDispose undoes only
    // the device listener registration.
    DisposableEffect(Unit) {
        (context as? Activity)?.let { activity ->
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            StatusBarUtils.setStatusBarColorRes(activity, ColorRes.liveKitStatusBar)
            StatusBarUtils.setStatusBarMode(activity, true)
        }
        // Only permissions still denied are requested. For example, if the camera is granted and
        // the microphone is denied, only RECORD_AUDIO is launched; if both are granted, nothing is
        // launched.
        val permissions = listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val needsRequest = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_DENIED
        }
        if (needsRequest.isNotEmpty()) {
            permissionLauncher.launch(needsRequest.toTypedArray())
        }
        // Listeners are registered only on API level S and above, but onDispose unregisters them
        // on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioDeviceMonitor.registerDeviceListeners(context)
        }
        meetingModel.refreshAudioDevices()
        // The collector lives in the composable's scope and is cancelled when the screen leaves
        // composition. A null room is ignored, and every emission whose state is DISCONNECTED sets
        // the exit dialog flag again.
        coroutineScope.launch {
            MeetingModel.roomFlow.collect { room ->
                if (room?.state == Room.State.DISCONNECTED) {
                    showExitDialog = true
                }
            }
        }
        onDispose {
            AudioDeviceMonitor.unregisterDeviceListeners(context)
        }
    }

    // Gives up after 15 seconds of reconnecting
    LaunchedEffect(meetingModel.isInMeeting) {
        // The effect restarts whenever isInMeeting changes. If it turns false within 15000 ms, the
        // pending delay is cancelled and the activity stays open.
        if (meetingModel.isInMeeting) {
            delay(15000)
            meetingModel.resetAudioRoute()
            (context as? Activity)?.finish()
        }
    }

    // ON_START fires each time the activity becomes visible again, including on return from the
    // background. A missing room counts the same as a disconnected one.
    LifecycleEventEffect(event = Lifecycle.Event.ON_START) {
        if (meetingModel.roomFlow.value == null ||
            meetingModel.roomFlow.value?.state == Room.State.DISCONNECTED
        ) {
            meetingModel.resetAudioRoute()
            (context as? Activity)?.finish()
        }
    }

    // Fades the status tip in, keeps it shown, fades it out and clears it
    LaunchedEffect(statusText) {
        // The tip is visible for about 3.3 s in total: 300 ms fade in, 2700 ms hold and 300 ms
        // fade out. A new text arriving in the middle cancels this run and restarts from the
        // current alpha. Emitting null re-keys the effect, and that run does nothing.
        if (statusText != null) {
            alphaAnim.animateTo(1f, tween(300))
            delay(2700)
            alphaAnim.animateTo(0f, tween(300))
            meetingModel.trackFlow.emit(null)
        }
    }

    Scaffold(modifier = modifier, containerColor = Color.White) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LiveKitToolBar(
                title = title,
                onEndCallClick = { showLeavingDialog = true },
            )
            // Children are drawn in declaration order, so the dialogs, tip and banner declared
            // after MeetingRoomScreen sit on top of it.
            Box(modifier = Modifier.padding(top = 16.dp).fillMaxSize(), contentAlignment = Alignment.TopStart) {
                MeetingRoomScreen(
                    Modifier.fillMaxSize(),
                    MeetingModel,
                    instance,
                ) {
                    // The room's controls: the toggles and the settings sheet act only while the
                    // room is CONNECTED (else a toast); the members button opens the members screen.
                    VoIPLiveKitSetting(
                        modifier = Modifier.padding(horizontal = 15.dp).padding(bottom = 16.dp).fillMaxWidth().height(52.dp),
                        model = MeetingModel,
                        onCameraClick = { if (checkRoomConnectedWithToast(context)) MeetingModel.setMuted(!it) },
                        onMicrophoneClick = { if (checkRoomConnectedWithToast(context)) MeetingModel.setMicrophoneEnabled(!it) },
                        onAudioDeviceClick = { if (checkRoomConnectedWithToast(context)) showSettingsSheet = true },
                        onMembersClick = { context.startActivity(Intent(context, VoIPMembersActivity::class.java)) },
                    )
                }
                // The sheet reuses the settings row only as a display. Its camera and microphone
                // taps do nothing, and its other two buttons just close the sheet.
                if (showSettingsSheet) {
                    ModalBottomSheet(
                        onDismissRequest = { showSettingsSheet = false },
                        sheetState = rememberModalBottomSheetState(),
                        containerColor = Color.Transparent,
                    ) {
                        VoIPLiveKitSetting(
                            model = MeetingModel,
                            onCameraClick = { },
                            onMicrophoneClick = { },
                            onAudioDeviceClick = { showSettingsSheet = false },
                            onMembersClick = { showSettingsSheet = false },
                        )
                    }
                }
                if (showLeavingDialog) {
                    LeavingDialog(onDismiss = { showLeavingDialog = false })
                }
                // Confirm clears the flag before launching the settings page. The outcome is
                // handled in the overlayLauncher callback, which may set the flag again.
                if (showFloatWindowDialog) {
                    Dialog(onDismissRequest = { showFloatWindowDialog = false }) {
                        RequestFloatWindowPermissionDialog(
                            modifier = Modifier.align(Alignment.Center),
                            onExit = { showFloatWindowDialog = false },
                            onConfirm = {
                                showFloatWindowDialog = false
                                openOverlaySettings(context, overlayLauncher)
                            },
                        )
                    }
                }
                // All three alarm dialogs show the title from liveKitTitle, and both of their
                // buttons only clear their own flag.
                if (showInfoDialog) {
                    Dialog(onDismissRequest = { showInfoDialog = false }) {
                        voIPAlarmDialog(
                            content = liveKitTitle(),
                            onConfirm = { showInfoDialog = false },
                            onCancel = { showInfoDialog = false },
                        )
                    }
                }
                if (showExitDialog) {
                    Dialog(onDismissRequest = { showExitDialog = false }) {
                        voIPAlarmDialog(
                            content = liveKitTitle(),
                            onConfirm = { showExitDialog = false },
                            onCancel = { showExitDialog = false },
                        )
                    }
                }
                if (showStatusDialog) {
                    Dialog(onDismissRequest = { showStatusDialog = false }) {
                        voIPAlarmDialog(
                            content = liveKitTitle(),
                            onConfirm = { showStatusDialog = false },
                            onCancel = { showStatusDialog = false },
                        )
                    }
                }
                // The value is copied to a local because a delegated property cannot be smart-cast
                // to non-null.
                val tip = statusText
                if (tip != null) {
                    // The alpha is read inside graphicsLayer, so each animation frame only updates
                    // the draw layer instead of recomposing the row.
                    Row(
                        modifier = Modifier
                            .graphicsLayer { alpha = alphaAnim.value }
                            .height(33.dp)
                            .shadow(5.dp, RoundedCornerShape(6.dp))
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.White)
                            .padding(horizontal = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(DrawableRes.tip_icon),
                            contentDescription = "",
                            modifier = Modifier.size(15.dp),
                        )
                        Spacer(modifier = Modifier.width(7.dp))
                        Text(text = tip, fontSize = 11.sp, lineHeight = 18.sp)
                    }
                }
                // The banner uses the same condition that starts the 15 s countdown above, so it
                // stays up for as long as that countdown is pending.
                if (meetingModel.isInMeeting) {
                    Box(
                        modifier = Modifier
                            .padding(bottom = 83.dp)
                            .shadow(5.dp, RoundedCornerShape(6.dp))
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.White)
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                            .align(Alignment.BottomCenter),
                    ) {
                        Text(
                            text = "\u7f51\u7edc\u5f02\u5e38\uff0c\u6b63\u5728\u5c1d\u8bd5\u91cd\u65b0\u8fde\u63a5\u2026",
                            color = Color(0xFF666666),
                            fontSize = 12.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Returns false after invoking the callback when overlays cannot be drawn. Otherwise it queues the
 * service start via requestOverlayPermission and returns true, and in that path the launcher is
 * never used because the permission is already present.
 */
fun checkOverlayPermission(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    showRequestFloatWindowPermissionDialog: () -> Unit,
): Boolean {
    if (!Settings.canDrawOverlays(context)) {
        showRequestFloatWindowPermissionDialog()
        return false
    }
    requestOverlayPermission(context, permissionLauncher)
    return true
}

/**
 * The launcher defaults to null. In that case a missing overlay permission leads to no settings
 * page and no floating window, and only the foreground service is started.
 */
fun requestOverlayPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>? = null,
) {
    // The work is posted to the main looper, so it runs after the caller returns. When the callers
    // then finish the activity, this still runs and uses the context they passed in.
    Handler(Looper.getMainLooper()).post {
        // Without an active VoIP session, nothing is started at all.
        if (VoipSessionManager.getSession() == null) {
            return@post
        }
        val intent = Intent(context, MeetingForegroundService::class.java)
        // From API level O onward, a background-started service must use startForegroundService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        if (Settings.canDrawOverlays(context)) {
            startFloatingWindowService(context)
        } else {
            launcher?.let { openOverlaySettings(context, it) }
        }
    }
}

// Default screen title, depending on the LiveKit type of the current meeting
internal fun liveKitTitle(): String {
    // Uses YDApiClient.context rather than a composition local, so it can be called outside
    // composition. A null currentParams falls through to meetingTitle.
    val context = YDApiClient.context
    val params = MeetingModel.currentParams
    return context.getString(if (params?.livekitType == 0) StringRes.liveTitle else StringRes.meetingTitle)
}

/**
 * The package URI opens this app's own entry on the overlay permission page. The result returns
 * through the given launcher's callback.
 */
fun openOverlaySettings(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    val intent = Intent(
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:${context.packageName}"),
    )
    permissionLauncher.launch(intent)
}

/**
 * A null room fails this check too, since null is not CONNECTED. The toast appears on every
 * blocked tap.
 */
private fun checkRoomConnectedWithToast(context: Context): Boolean {
    if (MeetingModel.roomFlow.value?.state != Room.State.CONNECTED) {
        ToastHelper.showToast(context.getString(StringRes.roomNotConnected))
        return false
    }
    return true
}

/**
 * Targets the same service that requestOverlayPermission starts, now with an action string. In
 * this code it is called only after that foreground start.
 */
fun startFloatingWindowService(context: Context) {
    val intent = Intent(context, MeetingForegroundService::class.java)
    intent.action = "action_create_floating_window"
    context.startService(intent)
}

/**
 * Lays out four equal-weight buttons. The camera and microphone callbacks receive the currently
 * shown state, so a caller that negates it asks for the opposite state.
 */
@Composable
private fun VoIPLiveKitSetting(
    modifier: Modifier = Modifier,
    model: MeetingModel,
    onCameraClick: (Boolean) -> Unit,
    onMicrophoneClick: (Boolean) -> Unit,
    onAudioDeviceClick: () -> Unit,
    onMembersClick: () -> Unit,
) {
    // Shows camera off and microphone on until the participant's first event corrects them.
    var cameraEnabled by remember { mutableStateOf(false) }
    var microphoneEnabled by remember { mutableStateOf(true) }
    val audioDeviceActive by model.audioDeviceActive.collectAsState()
    val participants by model.participantsFlow.collectAsState()
    // The member count comes from the participants list size, for example 3 participants gives
    // membersCount formatted with 3.
    val participantCount by derivedStateOf { participants.size }
    val room by model.roomFlow.collectAsState()
    // Follows the local participant's microphone and camera state
    LaunchedEffect(room) {
        // Both collectors read the same events flow, and any event at all re-reads the flag. They
        // restart when the room changes, and a null room or null participant keeps the current
        // values.
        room?.localParticipant?.let { participant ->
            launch {
                participant.events.collect {
                    microphoneEnabled = participant.isMicrophoneEnabled
                }
            }
            launch {
                participant.events.collect {
                    cameraEnabled = participant.isCameraEnabled
                }
            }
        }
    }
    Row(modifier = modifier) {
        MeetingButtonInRoom(
            Modifier.fillMaxHeight().weight(1f),
            stringResource(StringRes.cameraLabel),
            painterResource(if (cameraEnabled) DrawableRes.camera_on else DrawableRes.camera_off),
            ColorFilter.tint(
                colorResource(if (cameraEnabled) ColorRes.settingActive else ColorRes.settingInactive),
            ),
            { onCameraClick(cameraEnabled) },
        )
        Spacer(modifier = Modifier.width(7.dp))
        MeetingButtonInRoom(
            Modifier.fillMaxHeight().weight(1f),
            stringResource(StringRes.microphoneLabel),
            painterResource(if (microphoneEnabled) DrawableRes.microphone_on else DrawableRes.microphone_off),
            ColorFilter.tint(
                colorResource(if (microphoneEnabled) ColorRes.settingActive else ColorRes.settingInactive),
            ),
            { onMicrophoneClick(microphoneEnabled) },
        )
        Spacer(modifier = Modifier.width(7.dp))
        // The label and icon come from the first device marked selected. With an empty list or no
        // selected device, the default label and icon are used.
        MeetingButtonInRoom(
            Modifier.fillMaxHeight().weight(1f),
            model.audioDevices.firstOrNull { it.isSelected }?.name
                ?: stringResource(StringRes.defaultAudioDevice),
            painterResource(
                model.audioDevices.firstOrNull { it.isSelected }?.drawableId ?: DrawableRes.default_audio_device,
            ),
            ColorFilter.tint(
                colorResource(if (audioDeviceActive) ColorRes.settingActive else ColorRes.settingInactive),
            ),
            onAudioDeviceClick,
        )
        Spacer(modifier = Modifier.width(7.dp))
        // The tint is fixed to the inactive color, unlike the other three buttons.
        MeetingButtonInRoom(
            Modifier.fillMaxHeight().weight(1f),
            stringResource(StringRes.membersCount, participantCount),
            painterResource(DrawableRes.members),
            ColorFilter.tint(colorResource(ColorRes.settingInactive)),
            onMembersClick,
        )
    }
}
