/*
 * Builds the Compose UI for a meeting room: a top toolbar with back and hang-up actions, a
 * scaffold whose main area switches when a presenter track appears, and a row of five control
 * buttons. MeetingRoomScreen and MeetingRoomSetting read the same MeetingModel: the scaffold
 * watches presenterTrack, while the settings row collects the model's mute, participant and room
 * flows. The microphone and camera buttons do not change their own state; they pass the requested
 * new value to callbacks. Their icons change only when the room's local participant reports a new
 * value.
 */
package app.meeting.room

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.ui.widget.compose.MeetingButton

import io.livekit.android.util.flow

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import ui.clickAction as click

import im.xinda.youdu.R

/**
 * Lays out a fixed 41dp row with the back icon on the left, the title in the middle, and the
 * hang-up button on the right.
 */
@Composable
fun LiveKitToolBar(
    modifier: Modifier = Modifier,
    title: String = "",
    onEndCallClick: () -> Unit,
) {
    // May be null when no owner is provided; the back icon then does nothing, because the call
    // below is null-safe.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(41.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.action_back),
            contentDescription = "",
            modifier = Modifier
                .size(20.dp)
                .click { dispatcher?.onBackPressed() },
        )

        // This spacer and the one after the title have equal weight, so they split the leftover
        // width evenly. The left icon is 20dp and the right box is 32dp, so the title's centre
        // sits 6dp left of the row's centre.
        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = title,
            color = Color.Black,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(modifier = Modifier.weight(1f))

        // The clip comes before the background, so the light red fill gets the 4dp rounded
        // corners.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color(0xFFF7D5D2))
                .click(onEndCallClick),
        ) {
            Image(
                painter = painterResource(id = R.drawable.action_hang_up),
                contentDescription = "",
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.Center),
            )
        }
    }
}

/**
 * Stacks the main content above the bottom content, and tells mainContent whether a presenter is
 * active.
 */
@Composable
fun MeetingRoomScreen(
    modifier: Modifier = Modifier,
    meetingModel: MeetingModel,
    mainContent: @Composable ColumnScope.(isInMeeting: Boolean) -> Unit,
    bottomContent: @Composable ColumnScope.() -> Unit,
) {
    // Remembered without a key, so this stays bound to the meetingModel from the first
    // composition. Being in a meeting means a presenter track exists.
    val isInMeeting by remember {
        derivedStateOf {
            meetingModel.presenterTrack != null
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this area all the height left after bottomContent is measured.
        AnimatedContent(
            targetState = isInMeeting,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            label = "",
        ) { target ->
            mainContent(target)
        }

        bottomContent()
    }
}

@Composable
fun MeetingRoomSetting(
    modifier: Modifier = Modifier,
    meetingModel: MeetingModel,
    onMicrophoneClick: (isOn: Boolean) -> Unit,
    onCameraClick: (isOn: Boolean) -> Unit,
    onAudioDeviceClick: () -> Unit,
    onParticipantClick: () -> Unit,
    onLinkClick: () -> Unit,
) {
    // These are placeholder values until the room's local participant flows emit.
    var isMicrophoneOn by remember { mutableStateOf(false) }
    var isCameraOn by remember { mutableStateOf(true) }
    // The value of muteFlow decides the tint of the audio device button.
    val isSpeakerOn by meetingModel.muteFlow.collectAsState()

    val participants by meetingModel.participantsFlow.collectAsState()
    val participantsCount by derivedStateOf {
        participants.size
    }

    val room by meetingModel.roomStateFlow.collectAsState()

    // Keyed on room: when the room changes, the old collectors are cancelled and new ones start. A
    // null room leaves the last values in place.
    LaunchedEffect(room) {
        room?.localParticipant?.let { local ->
            launch {
                // Each flow is collected in its own launch, because collectLatest suspends until
                // cancelled and would block the second collector.
                local::isCameraEnabled.flow
                    .collectLatest { isCameraOn = it }
            }
            launch {
                local::isMicrophoneEnabled.flow
                    .collectLatest { isMicrophoneOn = it }
            }
        }
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Shared by all five buttons, so each gets an equal share of the width. The four 7dp
        // spacers take 28dp, so a 360dp row gives (360 − 28) / 5 = 66.4dp per button.
        val boxModifier = Modifier.fillMaxHeight().weight(1f)

        // Sends the opposite of the displayed state; the icon updates only after
        // isMicrophoneEnabled emits.
        MeetingButton(
            modifier = boxModifier,
            text = stringResource(id = R.string.meeting_mirophone),
            icon = painterResource(id = if (isMicrophoneOn) R.drawable.mic_on else R.drawable.mic_off),
            filter = ColorFilter.tint(colorResource(id = if (isMicrophoneOn) R.color.icon_microphone_on else R.color.icon_light)),
            onclick = { onMicrophoneClick(!isMicrophoneOn) },
        )

        Spacer(modifier = Modifier.width(7.dp))

        MeetingButton(
            modifier = boxModifier,
            text = stringResource(id = R.string.meeting_camera),
            icon = painterResource(id = if (isCameraOn) R.drawable.video_on else R.drawable.video_off),
            filter = ColorFilter.tint(colorResource(id = if (isCameraOn) R.color.icon_microphone_on else R.color.icon_light)),
            onclick = { onCameraClick(!isCameraOn) },
        )

        Spacer(modifier = Modifier.width(7.dp))

        // Shows the selected audio device's name and icon. If no device is selected or the list is
        // empty, it falls back to the generic speaker string and drawable.
        MeetingButton(
            modifier = boxModifier,
            text = meetingModel.audioDevices.firstOrNull { it.isSelected }?.name
                ?: stringResource(id = R.string.meeting_speaker),
            icon = painterResource(
                id = meetingModel.audioDevices.firstOrNull { it.isSelected }?.drawableId ?: R.drawable.speaker
            ),
            filter = ColorFilter.tint(colorResource(id = if (isSpeakerOn) R.color.icon_microphone_on else R.color.icon_light)),
            onclick = onAudioDeviceClick,
        )

        Spacer(modifier = Modifier.width(7.dp))

        // participantsCount is formatted into the label string, so the count appears on the
        // button.
        MeetingButton(
            modifier = boxModifier,
            text = stringResource(id = R.string.meeting_participants, participantsCount),
            icon = painterResource(id = R.drawable.participants),
            filter = ColorFilter.tint(colorResource(id = R.color.icon_light)),
            onclick = onParticipantClick,
        )

        Spacer(modifier = Modifier.width(7.dp))

        MeetingButton(
            modifier = boxModifier,
            text = stringResource(id = R.string.meeting_invite),
            icon = painterResource(id = R.drawable.action_link),
            filter = ColorFilter.tint(colorResource(id = R.color.icon_light)),
            onclick = onLinkClick,
        )
    }
}
