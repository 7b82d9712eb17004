/*
 * Hosts the meeting screens in one activity: a navigation graph inside the R.id.l7 container, a
 * toolbar whose navigation icon follows the destination, and a Compose overlay that draws a fading
 * toast and three disconnect dialogs. onCreate wires navigation first. It then starts coroutines
 * that feed MeetingModel flows into the four mutableStateOf fields, or into navigation and audio
 * calls. Fragments can also write those fields through the public setters, and any change
 * recomposes the overlay. On API 31 and up, AudioManager listeners registered in onCreate and
 * removed in onDestroy keep the model's device list and communication device current.
 */
package im.xinda.youdu.ui.activities

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ThemeUtils
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.color.DynamicColors
import com.google.android.material.shape.MaterialShapeDrawable
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.utils.ToastHelper
import im.xinda.youdu.ui.R
import im.xinda.youdu.ui.databinding.ActivityMeetingBinding
import im.xinda.youdu.ui.fragment.MeetingRoomFragment
import im.xinda.youdu.ui.service.MeetingForegroundService
import im.xinda.youdu.ui.widget.compose.confirm
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.MeetingAudioDeviceDialog
import im.xinda.youdu.sdk.lib.log.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import io.livekit.android.events.RoomEvent as RoomState
import io.livekit.android.events.DisconnectReason

/**
 * 会议界面Activity
 * 采用单Activity多Fragment架构
 */
class MeetingActivity : AppCompatActivity() {
    // 房间正在销毁状态
    private val roomDeletedState = mutableStateOf(false)
    // 服务器正在关闭状态
    private val serverShutdownState = mutableStateOf(false)
    // 参与者己被踢出房间状态
    private val participantRemovedState = mutableStateOf(false)
    // 轻提示文字
    private val toastMessage = mutableStateOf<String?>(null)


    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration

    // ViewBinding
    lateinit var binding: ActivityMeetingBinding

    /**
     * All meeting state is read from and written to this model object; the activity keeps only UI
     * flags.
     */
    private val meetingModel = MeetingModel.instance


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the layout is inflated so the inflated views pick up this theme.
        setTheme(R.style.a)
        DynamicColors.applyToActivityIfAvailable(this)
        binding = ActivityMeetingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarMain.toolbar)

        // 初始化NavController
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.l7) as NavHostFragment
        // The cast throws ClassCastException if the view with id R.id.l7 is not a NavHostFragment.
        navController = navHostFragment.navController

        // 配置AppBar
        appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()

        // The fallback listener returns false, so at the start destination navigateUp reports
        // false and onSupportNavigateUp falls through to super.
        setupActionBarWithNavController(
            navController,
            appBarConfiguration
        )

        // Sets the back icon before any destination callback has run.
        showNavigationBack()

        // 设置状态栏颜色
        binding.appBarMain.appBarLayout.setStatusBarForeground(
            MaterialShapeDrawable.createWithElevationOverlay(this)
        )

        // 监听导航变化
        navController.addOnDestinationChangedListener { _, destination, _ ->
            onDestinationChanged(destination)
        }

        // Only on a fresh start: after recreation the navigation back stack is restored, so acting
        // on the intent again would push a second copy.
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        // 处理 intent 中的 data 字段
        intent?.data?.takeIf { savedInstanceState == null }?.also { uri ->
            val id = uri.getQueryParameter("id")
            // For example, a uri whose query has id=42 navigates to R.id.c9 with MEETING_ID "42";
            // a uri without an id parameter does nothing.
            if (id != null) {
                val args = Bundle().apply {
                    putString("MEETING_ID", id)
                }
                navController.navigate(
                    R.id.c9,
                    args
                )
            }
        }

        // Not wrapped in repeatOnLifecycle, so this runs from creation until the activity's scope
        // is cancelled, including while stopped. Each value replaces the current toast.
        lifecycleScope.launch {
            meetingModel.getTrackFlow().collectLatest {
                toastMessage.value = it
            }
        }
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and restarts from
            // scratch when it is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                meetingModel.getMuteFlow()
                    .distinctUntilChanged { old, new -> old == new }
                    .collectLatest { isMuted ->
                        if (isMuted && !meetingModel.muteAllFlow.value) {
                            val txt = getString(R.string.n8)
                            ToastHelper.showToast(txt)
                            meetingModel.roomStateFlow.value?.localParticipant?.let {
                                if (it.isMicrophoneEnabled) {
                                    meetingModel.muteAll(false)
                                }
                            }
                        }
                    }
            }
        }
        lifecycleScope.launch {
            meetingModel.collectRoomState {
                // Only Disconnected events are handled; every other room event is ignored here.
                if (it is RoomState.Disconnected) {
                    // The dialog flags are set only when busyFlag is false and a room is present.
                    // The pop and audio reset below run for every Disconnected event regardless.
                    if (!meetingModel.busyFlag.get() && meetingModel.roomStateFlow.value != null) {
                        when (it.reason) {
                            DisconnectReason.DUPLICATE_IDENTITY,
                            DisconnectReason.STATE_MISMATCH,
                            DisconnectReason.JOIN_FAILURE,
                            DisconnectReason.UNKNOWN_REASON,
                            DisconnectReason.SIGNAL_CLOSE,
                            DisconnectReason.CLIENT_INITIATED,
                            DisconnectReason.ROOM_CLOSED,
                            DisconnectReason.USER_UNAVAILABLE,
                            DisconnectReason.USER_REJECTED,
                            DisconnectReason.SIP_TRUNK_FAILURE,
                            DisconnectReason.CONNECTION_TIMEOUT,
                            DisconnectReason.MIGRATION,
                            -> {
                                // These reasons are only logged and raise no dialog.
                                Logger.error(it.reason.toString())
                            }

                            // Each of these three reasons raises its own dialog through the
                            // overlay below.
                            DisconnectReason.PARTICIPANT_REMOVED -> participantRemovedState.value = true
                            DisconnectReason.SERVER_SHUTDOWN -> serverShutdownState.value = true
                            DisconnectReason.ROOM_DELETED -> roomDeletedState.value = true
                            else -> {}
                        }
                    }
                    // inclusive = false keeps R.id.ub on the stack and removes everything above
                    // it. If R.id.ub is not on the stack, nothing is popped.
                    navController.popBackStack(R.id.ub, false)
                    meetingModel.resetAudioRoute()
                }
            }
        }
        // The Compose overlay draws above the fragment content and reads the mutableStateOf
        // fields, so writing any of them recomposes it.
        binding.composeView.setContent {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // remember keeps the same Animatable across recompositions, so a new message fades
                // in from the current alpha rather than restarting at 0.
                val alpha = remember { Animatable(0f) }
                // Keyed on the message: a new message cancels the running effect and starts over.
                // The timing is 300 ms fade in, 2700 ms hold and 300 ms fade out, so about 3.3 s
                // before the message is cleared.
                LaunchedEffect(toastMessage.value) {
                    // Clearing the message restarts this effect with null, which returns at once
                    // and leaves alpha at 0 from the fade out.
                    if (toastMessage.value == null) return@LaunchedEffect
                    alpha.animateTo(1f, animationSpec = tween(300))
                    delay(2700)
                    alpha.animateTo(0f, animationSpec = tween(300))
                    // Clearing the message removes the toast row from composition.
                    toastMessage.value = null
                }
                // The row exists only while a message is set; its visibility is driven by the
                // animated alpha in graphicsLayer.
                toastMessage.value?.also { message ->
                    Row(
                        modifier = Modifier
                            .graphicsLayer { this.alpha = alpha.value }
                            .height(33.dp)
                            .shadow(5.dp, shape = RoundedCornerShape(6.dp))
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.White)
                            .padding(horizontal = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // An empty contentDescription gives the icon no accessible label.
                        Image(
                            painter = painterResource(R.drawable.x2),
                            contentDescription = "",
                            modifier = Modifier.size(15.dp)
                        )
                        Spacer(Modifier.width(7.dp)) // 间距设置
                        Text(
                            text = message,
                            fontSize = 11.sp,
                            lineHeight = 18.sp
                        )
                    }
                }
            }


            // The three dialogs are independent, so more than one can be shown at once. Both
            // dismissing and confirming reset the flag, which removes the dialog.
            if (roomDeletedState.value) {
                Dialog(onDismissRequest = { roomDeletedState.value = false }) {
                    MeetingDialog(
                        title = stringResource(R.string.ib),
                        content = stringResource(R.string.U7)
                    ) {
                        confirm {
                            roomDeletedState.value = false
                        }
                    }
                }
            }
            // Shown for SERVER_SHUTDOWN, or when setServerShutdownState(true) is called.
            if (serverShutdownState.value) {
                Dialog(onDismissRequest = { serverShutdownState.value = false }) {
                    MeetingDialog(
                        title = stringResource(R.string.ib),
                        content = stringResource(R.string.S7)
                    ) {
                        confirm {
                            serverShutdownState.value = false
                        }
                    }
                }
            }
            // Shown for PARTICIPANT_REMOVED, or when setParticipantRemovedState(true) is called.
            if(participantRemovedState.value) {
                Dialog(onDismissRequest = { participantRemovedState.value = false }) {
                    MeetingDialog(
                        title = stringResource(R.string.ib),
                        content = stringResource(R.string.Xg)
                    ) {
                        confirm {
                            participantRemovedState.value = false
                        }
                    }
                }
            }

        }

        // The listener is non-null exactly on API 31 and up. The explicit SDK check still guards
        // the API-31 calls. The current device is pushed once here because the listener fires only
        // on later changes.
        if (communicationDeviceListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.addOnCommunicationDeviceChangedListener(mainExecutor, communicationDeviceListener)
            meetingModel.setCommunicationDevice(audioManager.communicationDevice)
        }

        if (audioDeviceCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Callbacks are delivered on the main thread through a Handler on mainLooper.
            audioManager.registerAudioDeviceCallback(audioDeviceCallback, Handler(mainLooper))
        }

        // Runs on every API level; below 31 this is the only device refresh the activity triggers.
        meetingModel.refreshAudioDevices()
    }


    /**
     * Each registration made in onCreate is removed under the same condition, so AudioManager
     * keeps no reference to the destroyed activity.
     */
    override fun onDestroy() {
        // 清空fragment容器
        binding.fragmentContainer.removeAllViews()

        // 解除listener
        if (communicationDeviceListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.removeOnCommunicationDeviceChangedListener(communicationDeviceListener)
        }
        if (audioDeviceCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)
        }

        super.onDestroy()
    }

    /**
     * Only the action is handled for a re-delivered intent; its data uri is read only in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Any action other than ACTION_RESTORE_MEETING_ROOM is ignored.
     */
    private fun handleIntent(intent: Intent) {
        // 已有会议房间等待跳转
        if (intent.action == ACTION_RESTORE_MEETING_ROOM) {
            navigateToMeetingRoom()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns the navigation result, and falls back to super when navigation could not move
        // up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * 导航目标改变时的回调
     */
    private fun onDestinationChanged(destination: NavDestination) {
        // 根据不同的目标页面调整UI
        when (destination.id) {
            // Destinations not listed in either branch keep whatever icon was last set.
            R.id.ub,
            R.id.Eb,
            R.id.Db,
            R.id.d9 -> {
                showNavigationBack()
            }
            R.id.wc,
            R.id.c9 -> {
                showNavigationClose()
            }
        }
        // Replaced on every destination change, overriding any listener the toolbar had, so
        // navigation clicks go to onNavigationClick instead of onSupportNavigateUp.
        binding.appBarMain.toolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
    }

    /**
     * Back is skipped only when the fragment found in R.id.l7 is a MeetingRoomFragment whose
     * isMeetingActive is true; in every other case super.onBackPressed runs.
     */
    private fun onNavigationClick(view: View) {
        val fragment = supportFragmentManager.findFragmentById(R.id.l7)
        if(fragment is MeetingRoomFragment) {
            if(!fragment.isMeetingActive) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    fun setToolbarTitle(title: String) {
        binding.appBarMain.toolbar.title = title
    }


    /**
     * A ComposeView needs lifecycle, saved-state and ViewModel-store owners on its window. The
     * dialog's decor view gets this activity's owners before the content is set.
     */
    fun showAudioDeviceDialog() {
        val dialog = BottomSheetDialog(this, R.style.b)
        dialog.window?.decorView?.apply {
            setViewTreeLifecycleOwner(this@MeetingActivity)
            setViewTreeSavedStateRegistryOwner(this@MeetingActivity)
            setViewTreeViewModelStoreOwner(this@MeetingActivity)
        }
        // Built with the dialog's context so it uses the R.style.b theme; the third argument lets
        // the sheet dismiss itself.
        val view = ComposeView(dialog.context).apply {
            setContent {
                MeetingAudioDeviceDialog(
                    meetingModel.audioDevices,
                    meetingModel::onAudioDeviceSelected,
                    { dialog.dismiss() }
                )
            }
        }
        dialog.setContentView(view)
        dialog.show()
    }


    /**
     * Property initializers run at construction, so this is ready before onCreate even though it
     * is declared further down. It is null below API 31, which turns off the registration blocks.
     */
    private val communicationDeviceListener = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        AudioManager.OnCommunicationDeviceChangedListener { info ->
            onCommunicationDeviceChanged(info)
        }
    } else null

    /**
     * info may be null; it is passed unchanged to both model calls.
     */
    private fun onCommunicationDeviceChanged(info: AudioDeviceInfo?) {
        meetingModel.setCommunicationDevice(info)
        meetingModel.updateSelectedDevice(info)
    }

    /**
     * Both added and removed events trigger a full refresh; the infos arrays are not read.
     */
    private val audioDeviceCallback = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        object: android.media.AudioDeviceCallback() {
            override fun onAudioDevicesAdded(infos: Array<out AudioDeviceInfo>) {
                meetingModel.refreshAudioDevices()
            }


            override fun onAudioDevicesRemoved(infos: Array<out AudioDeviceInfo>) {
                meetingModel.refreshAudioDevices()
            }

        }
    } else null


    /**
     * Showing also schedules an automatic hide after 10_000 ms, which caps how long the indicator
     * stays visible.
     */
    fun showLoading(show: Boolean) {
        binding.appBarMain.loadingView.isVisible = show
        if (show) {
            binding.appBarMain.loadingView.postDelayed({
                hideLoadingIndicator()
            }, 10_000)
        }
    }


    private fun hideLoadingIndicator() {
        binding.appBarMain.loadingView.isVisible = false
    }

    /**
     * 显示返回按钮
     */
    fun showNavigationBack() {
        // The tint comes from the theme attribute R.attr.a, so it follows the applied theme and
        // dynamic colors.
        binding.appBarMain.toolbar.setNavigationIcon(R.drawable.n2)
        binding.appBarMain.toolbar.setNavigationIconTint(
            ThemeUtils.getThemeAttrColor(this, R.attr.a)
        )
    }

    /**
     * 显示关闭按钮
     */
    fun showNavigationClose() {
        binding.appBarMain.toolbar.setNavigationIcon(R.drawable.k2)
        binding.appBarMain.toolbar.setNavigationIconTint(
            ThemeUtils.getThemeAttrColor(this, R.attr.a)
        )
    }

    /**
     * Navigates to R.id.Eb with an empty argument bundle.
     */
    private fun navigateToMeetingRoom() {
        val args = Bundle()
        navController.navigate(
            R.id.Eb,
            args
        )
    }

    fun startService() {
        val intent = Intent(this, MeetingForegroundService::class.java)
        // From API 26 on, a service started this way must call startForeground soon after
        // starting, or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    companion object {
        /**
         * handleIntent compares the incoming intent's action against this value.
         */
        const val ACTION_RESTORE_MEETING_ROOM = "im.xinda.youdu.ui.activities.MeetingActivity.ACTION_RESTORE_MEETING_ROOM"
    }

    /**
     * Setting true shows the room-deleted dialog; the dialog resets the flag to false itself.
     */
    fun setRoomDeletedState(value: Boolean) {
        roomDeletedState.value = value
    }

    fun setParticipantRemovedState(value: Boolean) {
        participantRemovedState.value = value
    }

    fun setServerShutdownState(value: Boolean) {
        serverShutdownState.value = value
    }

    /**
     * Passing null hides the toast at once. Setting the same text as the current message changes
     * no state, so the fade does not restart.
     */
    fun setToastMessage(message: String?) {
        toastMessage.value = message
    }
}
