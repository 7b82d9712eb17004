/*
 * Shows an incoming-call screen and lets the user answer or decline it. CallingPage reads the
 * pending calling event from VoipSessionManager to choose voice or video, loads the initiator's
 * avatar and name, sends CallAlertService a stop action, and watches MeetingModel.roomStateFlow so
 * that a non-null room hands off to the call screen. Accepting clears the calling event, joins the
 * session and then the meeting with the current mic and camera toggles. Declining closes the
 * session and finishes the activity. CallingContent, VideoPanel and PanelItem only draw what
 * CallingPage passes them, while SessionVoipCard keeps its own local state.
 */
package im.xinda.youdu.ui.voip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.xinda.youdu.sdk.model.AnalyticsManager
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.ui.service.CallAlertService
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.string as StringRes
import ui.clickAction

/**
 * = UI =
 *
 * 圆角头像
 * 正在呼叫 [username]
 * 呼叫内容：视频、语音
 * 挂断
 */
@Composable
fun CallingPage(modifier: Modifier = Modifier) {
    // Every use of this context casts it to Activity with as?, so if the page is hosted by
    // something else, finish and startService are skipped silently.
    val context = LocalContext.current
    // The scope belongs to this composition, so a join that acceptCall starts is cancelled if the
    // page leaves composition before it completes.
    val coroutineScope = rememberCoroutineScope()

    // True only while acceptCall's join runs; the event-keyed effect below checks it so that the
    // null event left by an accept does not finish the page mid-join.
    var loading by remember { mutableStateOf(false) }

    var statusText by remember { mutableStateOf("") }
    var avatar by remember { mutableStateOf<Bitmap?>(null) }
    var isMicOn by remember { mutableStateOf(true) }
    var isCamOn by remember { mutableStateOf(false) }
    // Stays null until the first effect reads the event; every check in this file treats only the
    // value 1 as video, so null or any other value renders as a voice call.
    var voipType by remember { mutableStateOf<Int?>(null) }
    // Read once per composition and used as an effect key, so the effect reruns only when a
    // recomposition sees a different event object.
    val callingEvent = VoipSessionManager.getCallingEvent()

    LaunchedEffect(callingEvent) {
        if (VoipSessionManager.getCallingEvent() != null) {
            val info = VoipSessionManager.getCallingEvent()?.parsedContent
            voipType = info?.voipType
            // The camera starts on only for video calls; for example, a voipType of 1 starts with
            // the camera on, while 0 or null starts with it off, and the user can still toggle it
            // before accepting.
            isCamOn = voipType == 1
        }
    }

    // With enabled = false this handler intercepts nothing, so back presses reach the default
    // handling.
    BackHandler(enabled = false) {

    }

    // If loadAvatar returns null, avatar stays null and statusText stays empty, so the avatar
    // stays hidden and the name line is blank.
    LaunchedEffect(VoipSessionManager.getCallingEvent()) {
        VoipSessionManager.getCallingEvent()?.parsedContent?.initiator?.let { initiatorUserId ->
            // 加载呼叫方的头像和名称（在IO线程）
            VoipSessionManager.loadAvatar(initiatorUserId)?.let { info ->
                avatar = info.icon
                statusText = info.name
            }
        }

        // This runs after the avatar load, so a page opened with no event and no join in progress
        // closes instead of showing an empty screen.
        if (VoipSessionManager.getCallingEvent() == null && !loading) {
            // 如果没有呼叫信息且未在加载，则直接关闭页面
            (context as? android.app.Activity)?.finish()
        }
    }

    // Keyed on Unit, so it runs once each time the page enters composition; collect never returns
    // on its own and keeps this coroutine alive for the page's lifetime.
    LaunchedEffect(Unit) {
        (context as? android.app.Activity)?.let { activity ->
            val intent = Intent(activity, CallAlertService::class.java).apply {
                action = "im.xinda.youdu.sdk.ACTION_STOP_SERVICE" // 指定停止动作
            }
            // The service receives this intent through startService, carrying the stop action for
            // it to handle, rather than being stopped from outside with stopService.
            activity.startService(intent)
        }
        // The room that the join sets (not the empty state before it) brings the call's screen
        // forward in place of this page, which finishes: the call's end goes back to the screen
        // below, not to this answered call.
        MeetingModel.roomStateFlow.filterNotNull().collect { meetingState ->
            startVoipActivity(context, this, meetingState)
        }
    }

    // Called from the accept button; the analytics record is written before any check, so it is
    // counted even when the event turns out to be missing.
    fun acceptCall() {
        // Agree button clicked
        AnalyticsManager.recordAgree()

        // show loading and join meeting
        coroutineScope.launch {
            val startLoading = true
            // Both early returns happen before loading is set, so a missing event or voipId leaves
            // every state unchanged.
            val event = VoipSessionManager.getCallingEvent() ?: return@launch
            val voipId = event.parsedContent?.voipId ?: return@launch
            try {
                loading = startLoading

                // accept the start VoIP event
                VoipSessionManager.setCallingEvent(null)
                // A null result skips joinVoIP, but the event has already been cleared, so the
                // page is left with no event and loading drops back to false.
                val res = VoipSessionManager.joinSession(voipId)
                res?.let {
                    // do join meeting
                    MeetingModel.joinVoIP(
                        response = it.response,
                        voipId = voipId,
                        startWithMic = isMicOn,
                        startWithCam = isCamOn,
                        false
                    )
                }
            } finally {
                // startLoading is always true, so this writes false; being in finally, it also
                // runs when the join throws or the coroutine is cancelled.
                loading = !startLoading
            }
        }
    }

    // Called from the end-call button; when there is no event or no voipId, nothing is closed and
    // the activity just finishes.
    fun endCall() {
        // 关闭整个会话。
        VoipSessionManager.getCallingEvent()?.parsedContent?.voipId?.let { voipId ->
            VoipSessionManager.closeSession(voipId = voipId, reasonCode = 2)
        }

        (context as? android.app.Activity)?.finish()
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        // The two spacers add up to a 103.6dp gap above the avatar.
        Spacer(modifier = Modifier.height(25.dp))
        Spacer(modifier = Modifier.height(78.6.dp))

        // The avatar fades in once the first effect sets the bitmap; the 85dp size keeps the box
        // the same size before and after it appears.
        AnimatedVisibility(
            visible = avatar != null,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.size(85.dp),
        ) {
            // avatar is a delegated var, so Kotlin cannot smart-cast it, and let gives a non-null
            // copy for this pass.
            avatar?.let { currentAvatarBitmap ->
                Image(
                    bitmap = currentAvatarBitmap.asImageBitmap(),
                    modifier = Modifier
                        .size(85.dp)
                        .clip(RoundedCornerShape(10.dp)),
                    contentDescription = ""
                )
            }
        }
        Spacer(modifier = Modifier.height(16.5.dp))
        Text(
            text = statusText,
            fontSize = 16.5.sp,
        )
        Spacer(modifier = Modifier.height(33.dp))

        // The icon and label follow the same voipType rule as the camera default.
        CallingContent(
            isVideo = (voipType == 1),
            isConnected = true,
        )
        // Takes all leftover height, which pins the button panel toward the bottom with the final
        // 44.4dp spacer beneath it.
        Spacer(modifier = Modifier.weight(1f))

        // The mic and camera toggles only change local state; acceptCall reads isMicOn and isCamOn
        // at the moment of joining.
        VideoPanel(
            isMicOn = isMicOn,
            isCamOn = isCamOn,
            onMicClick = { isMicOn = !isMicOn },
            onCamClick = { isCamOn = !isCamOn },
            onEndCall = ::endCall,
            onAcceptCall = ::acceptCall
        )
        Spacer(
            modifier = Modifier.height(44.4.dp)
        )
    }
}

/**
 * Shows a video or voice icon with the matching label; the choice rests only on isVideo.
 */
@Composable
fun CallingContent(modifier: Modifier = Modifier, isVideo: Boolean, isConnected: Boolean) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(if (isVideo) DrawableRes.ic_call_video else DrawableRes.ic_call_voice),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.width(6.2.dp))
        Text(
            text = stringResource(if (isVideo) StringRes.call_video else StringRes.call_voice),
            color = Color(0x80222222),
            fontSize = 16.5.sp
        )
    }
}

/**
 * Lays out two rows of PanelItems, the mic and camera toggles above and end call and accept below,
 * each pair 102dp apart. The caller's modifier goes to both inner rows, not to the outer column.
 * Each item's icon and text follow its Boolean, and each item's click goes straight to its
 * callback.
 */
@Composable
fun VideoPanel(
    modifier: Modifier = Modifier,
    isMicOn: Boolean,
    isCamOn: Boolean,
    onMicClick: () -> Unit,
    onCamClick: () -> Unit,
    onEndCall: () -> Unit,
    onAcceptCall: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                PanelItem(
                    modifier = Modifier.clickAction(onMicClick),
                    icon = painterResource(if (isMicOn) DrawableRes.ic_mic_on else DrawableRes.ic_mic_off),
                    text = stringResource(if (isMicOn) StringRes.mic_on else StringRes.mic_off)
                )
                Spacer(modifier = Modifier.width(102.dp))
                PanelItem(
                    modifier = Modifier.clickAction(onCamClick),
                    icon = painterResource(if (isCamOn) DrawableRes.ic_cam_on else DrawableRes.ic_cam_off),
                    text = stringResource(if (isCamOn) StringRes.cam_on else StringRes.cam_off)
                )
            }
        }
        Spacer(modifier = Modifier.height(20.6.dp))
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                PanelItem(
                    modifier = Modifier.clickAction(onEndCall),
                    icon = painterResource(DrawableRes.ic_end_call),
                    text = stringResource(StringRes.end_call)
                )
                Spacer(modifier = Modifier.width(102.dp))
                PanelItem(
                    modifier = Modifier.clickAction(onAcceptCall),
                    icon = painterResource(DrawableRes.ic_accept_call),
                    text = stringResource(StringRes.accept_call)
                )
            }
        }
    }
}

/**
 * The click modifier from the caller wraps the whole column, so tapping either the 60dp icon or
 * the label fires it.
 */
@Composable
fun PanelItem(modifier: Modifier = Modifier, icon: Painter, text: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier,
    ) {
        Image(
            painter = icon,
            modifier = Modifier.size(60.dp),
            contentDescription = ""
        )
        Spacer(modifier = Modifier.height(8.2.dp))
        Text(text = text, color = Color(0xCC222222), fontSize = 12.sp)
    }
}

/**
 * Draws a rounded card whose header row always shows and whose face list and join button show only
 * while it is expanded. Every state is local and remembered, so it resets whenever the card leaves
 * composition. The header icon follows isVideoOn and the button's colors and text follow isJoined.
 */
@Composable
fun SessionVoipCard(
    modifier: Modifier = Modifier
) {
    var isExpanded by remember { mutableStateOf(false) } // 控制折叠/展开状态
    var isJoined by remember { mutableStateOf(false) }

    // 模拟音视频模式
    var isVideoOn by remember { mutableStateOf(false) }

    // 计算箭头旋转角度
    val rotationAngle by animateFloatAsState(
        targetValue = if (isExpanded) 0f else 180f // 展开时为0度，折叠时为180度
    )

    // Each entry draws the same ic_face image, so the size of this list sets how many faces
    // appear, here three.
    val joinFace = remember { listOf(1,2,3) }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.3.dp)) // 整体圆角
            .background(Color(0xFFFCFCFC)) // 整体灰色背景
            .padding(
                horizontal = 16.54.dp
            ), // 内边距
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题行（常驻显示）
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(49.6.dp), // 固定高度
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 图标
            Image(
                painter = painterResource(
                    if(isVideoOn) { DrawableRes.ic_voip_video } else { DrawableRes.ic_voip_voice }
                ),
                modifier = Modifier.size(25.dp),
                contentDescription = ""
            )
            Spacer(modifier = Modifier.width(8.dp))
            // 文本
            Text(
                text = "x人正在视频通话",
                color = Color.Black,
                fontSize = 15.51.sp
            )
            // 占位符，将箭头推到右侧
            Spacer(modifier = Modifier.weight(1f))
            // 箭头图标
            Image(
                painter = painterResource(DrawableRes.ic_arrow),
                contentDescription = "",
                modifier = Modifier
                    .size(25.dp) // 设置统一大小
                    .graphicsLayer {
                        // Reading rotationAngle inside the graphicsLayer block lets each animation
                        // frame update the rotation during drawing without recomposing the row,
                        // turning from 180 degrees when collapsed to 0 when expanded.
                        rotationZ =
                            rotationAngle
                    } // 添加旋转效果
                    .clickAction {
                        isExpanded = !isExpanded // 点击箭头时切换展开/折叠状态
                    }
            )
        }

        // 加入/离开按钮（仅在展开时显示）
        AnimatedVisibility(visible = isExpanded) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 添加分割线
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color(0xFFF7F7F7)) // 使用浅灰色
                )
                // 面部列表
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.5.dp),
                    horizontalArrangement = Arrangement.spacedBy(
                        8.27.dp
                    ),
                ) {
                    // The item value is not used; only the number of entries matters.
                    items(joinFace) { face ->
                        Image(
                            painter = painterResource(DrawableRes.ic_face),
                            contentDescription = "",
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(4.dp)),
                            contentScale = ContentScale.Crop
                        )
                    }
                }

                // 加入按钮
                Box(
                    modifier = Modifier
                        .padding(bottom = 16.54.dp)
                        .fillMaxWidth()
                        .height(44.5.dp)
                        .clip(RoundedCornerShape(6.2.dp))
                        .background(
                            if (isJoined) {
                                // Grey with grey text marks the joined state; otherwise the button
                                // is blue with white text.
                                Color(0xFFEDEDED)
                            } else {
                                Color(0xFF007FFF)
                            }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = stringResource(if (isJoined) StringRes.voip_joined else StringRes.voip_join),
                        modifier = Modifier.align(Alignment.Center),
                        color = if (isJoined) { Color(0xFF999999) } else { Color.White },
                        fontSize = 15.51.sp
                    )
                }
            }
        }
    }
}
