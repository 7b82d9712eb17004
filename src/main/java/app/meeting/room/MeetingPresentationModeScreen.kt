/*
 * Renders a meeting's presentation layout: one large tile for the presenter, and below it a paged
 * strip of thumbnails, two per page, for the other camera tracks. MeetingPresentationModeScreen
 * collects the room and the sharing identity from the model. A LaunchedEffect wraps the room's
 * camera tracks in TrackWrap values and splits them into the presenter's wrap and the rest, kept
 * in two remembered states. Each tile goes through ParticipantItemAdapter, which draws a live
 * ParticipantItem when the wrap holds a track reference and a CallingParticipantItem placeholder
 * when it does not. Both tile kinds share DescIcon for the name label, and the small private
 * functions at the end only read or write Compose state holders.
 */
package app.meeting.room

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.TrackWrap
import im.xinda.youdu.sdk.utils.IntMath
import io.livekit.android.compose.state.rememberTrackMuted
import io.livekit.android.compose.state.rememberTracks
import io.livekit.android.compose.types.TrackReference
import io.livekit.android.compose.ui.ScaleType
import io.livekit.android.compose.ui.VideoTrackView
import io.livekit.android.room.Room
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.track.CameraPosition
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.util.flow
import kotlin.math.min
import kotlinx.coroutines.flow.collectLatest
import ui.noRippleClickable

/**
 * Placeholder tile for a participant with no track reference yet. It shows the avatar centred on
 * the tile background, a label that always reports the microphone and video as off, and, when
 * showLoading is set, a dimmed overlay with a loading image.
 */
@Composable
fun CallingParticipantItem(
    modifier: Modifier = Modifier,
    name: String?,
    avatar: Any?,
    avatarSize: Int,
    avatarRadius: Int,
    showLoading: Boolean,
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(4.dp))
            .background(colorResource(R.color.meeting_tile_background)),
        contentAlignment = Alignment.Center
    ) {
        // The avatar is drawn first, so the label and the optional overlay that follow are layered
        // on top of it inside the Box.
        AsyncImage(
            model = avatar,
            contentDescription = "",
            modifier = Modifier
                .size(avatarSize.dp)
                .clip(
                    RoundedCornerShape(avatarRadius.dp)
                )
        )
        // Every flag is fixed to false because a tile without a track has no microphone, speaking
        // or sharing status to show. As a result the label always shows the mic-off icon with the
        // smaller 2dp corner.
        DescIcon(
            modifier = Modifier
                .padding(4.dp)
                .align(alignment = Alignment.BottomStart),
            isVideoOn = false,
            isSpeaking = false,
            isMicrophoneOn = false,
            name = name ?: "",
            isSharing = false,
            isLocal = false
        )
        // This overlay comes last in the Box so it covers the whole tile, including the label,
        // while loading.
        if (showLoading) {
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f)),
            )
            // The loading drawable is loaded through the model's shared image loader rather than
            // painterResource, so it goes through whatever decoding that loader is configured
            // with.
            Image(
                painter = rememberAsyncImagePainter(
                    model = ImageRequest.Builder(context).data(R.drawable.meeting_loading).build(),
                    imageLoader = MeetingModel.getImageLoader()
                ),
                contentDescription = ""
            )
        }
    }
}

/**
 * Small pill label placed at a tile's bottom-left. It shows a mic on or off icon followed by the
 * participant's name and optional "me" and "sharing" suffixes. isSpeaking is accepted but has no
 * effect on the output.
 */
@Composable
fun DescIcon(
    modifier: Modifier = Modifier,
    isVideoOn: Boolean,
    isSpeaking: Boolean,
    isMicrophoneOn: Boolean,
    name: String,
    isSharing: Boolean,
    isLocal: Boolean
) {
    val context = LocalContext.current
    // The text is rebuilt only when isSharing, name or isLocal change. Context is not a key, so a
    // locale change alone does not refresh the suffixes. For example, name "Ann" with isLocal and
    // isSharing both true gives "Ann", a space and the meeting_me string, then a space and the
    // meeting_sharing string.
    val desc = remember(isSharing, name, isLocal) {
        buildString {
            append(name)
            if (isLocal) {
                append(" " + context.getString(R.string.meeting_me))
            }
            if (isSharing) {
                append(" " + context.getString(R.string.meeting_sharing))
            }
        }
    }
    // The fixed 18dp height matches the switch-camera button drawn in ParticipantItem. The corner
    // radius is 4dp when the video is on and 2dp otherwise.
    Row(
        modifier = modifier
            .height(18.dp)
            .clip(RoundedCornerShape(if (isVideoOn) 4.dp else 2.dp))
            .background(Color.White.copy(alpha = 0.9f))
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(
                if (isMicrophoneOn) {
                    R.drawable.ic_meeting_mic_on
                } else {
                    R.drawable.ic_meeting_mic_off
                }
            ),
            contentDescription = "",
        )
        Spacer(
            modifier = Modifier.width(4.dp)
        )
        Text(text = desc, color = colorResource(R.color.meeting_desc_text), fontSize = 11.sp)
    }
}

/**
 * Top-level screen composable. It re-runs the track split whenever the camera track list or the
 * model's presenter changes, then draws the presenter tile and the thumbnails. Nothing is drawn
 * until both a room and a presenter wrap are available.
 */
@Composable
fun MeetingPresentationModeScreen(
    modifier: Modifier = Modifier,
    viewModel: MeetingModel
) {
    // The room comes from the model as a flow. A null room means no camera tracks are collected
    // and no tiles are drawn.
    val roomState = viewModel.getRoomStateFlow().collectAsState()
    // Holds the wrap shown in the large tile. It is written only by the LaunchedEffect below, and
    // only when the presenter is found in the current list.
    val trackWrapState = remember {
        mutableStateOf<TrackWrap?>(null)
    }
    // Holds the remaining wraps for the thumbnail strip. It stays null until the first successful
    // split, and the thumbnail list draws nothing while it is null.
    val trackListState = remember {
        mutableStateOf<List<TrackWrap>?>(null)
    }
    val sharingIdentityState = viewModel.getSharingIdentityFlow().collectAsState()
    // With usePlaceholders on CAMERA and onlySubscribed false, participants without a published or
    // subscribed camera can still appear. Such entries may yield wraps whose track is null, which
    // the adapter renders as placeholders.
    val cameraTracks = getRoom(roomState)?.let { room ->
        rememberTracks(
            usePlaceholders = setOf(Track.Source.CAMERA),
            passedRoom = room,
            onlySubscribed = false
        )
    } ?: emptyList()
    val presenterTrack = viewModel.presenterTrack
    // Keyed on both the track list and the presenter value read during this composition. Any
    // change to either cancels the running effect and starts a new one.
    LaunchedEffect(cameraTracks, presenterTrack) {
        // The wraps are rebuilt from scratch on every run. The contains check and the filter below
        // therefore depend on TrackWrap equality, not on object identity.
        val trackWraps = groupTracksByParticipant(cameraTracks).map {
            TrackWrap(it)
        }
        // If the current presenter wrap is not equal to any rebuilt wrap, it is replaced by the
        // wrap with the same participant identity, or by null if none matches. That run leaves the
        // tile and thumbnail states unchanged, so the split happens on a later run that sees the
        // updated presenter.
        if (!trackWraps.contains(viewModel.presenterTrack)) {
            // The presenter's wrap is gone from the list: look it up again by participant identity.
            viewModel.presenterTrack =
                trackWraps.find { it.track?.participant?.identity == viewModel.presenterTrack?.track?.participant?.identity }
        } else {
            // The presenter is found: it goes to the big tile, and every other wrap, in list
            // order, goes to the thumbnail strip.
            viewModel.presenterTrack?.let { presenterTrackWrap ->
                val tracks = trackWraps.filter { it != viewModel.presenterTrack }
                setTrackWrap(trackWrapState, presenterTrackWrap)
                setTrackList(trackListState, tracks)
            }
        }
    }
    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The thumbnail list is nested inside the presenter's let block, so thumbnails appear only
        // while a presenter wrap exists.
        if (getRoom(roomState) != null) {
            // Participant identity strings are the keys into memberMap for names and into
            // metadataMap for avatars. The weight(1f) lets this tile take all the height the
            // thumbnail strip leaves free.
            getTrackWrap(trackWrapState)?.let { trackWrap ->
                ParticipantItemAdapter(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 15.dp),
                    room = getRoom(roomState)!!,
                    trackWrap = trackWrap,
                    name = viewModel.memberMap[trackWrap.track?.participant?.identity?.value ?: ""]?.name,
                    avatar = viewModel.metadataMap[trackWrap.track?.participant?.identity?.value],
                    avatarSize = 132,
                    avatarRadius = 13,
                    isSharing = getSharingIdentity(sharingIdentityState) != null &&
                        getSharingIdentity(sharingIdentityState) == trackWrap.track?.participant?.identity?.value,
                    onSwitchCameraClick = viewModel::switchCamera,
                    onDoubleTap = viewModel::toggleFullScreen
                )
                // Fixed gap between the presenter tile and the thumbnail pager.
                Spacer(
                    modifier = Modifier.height(4.dp)
                )
                // Receives the same room and sharing identity as the main tile. Names and avatars
                // are resolved per wrap through the lambdas, with an empty string used as the key
                // when a wrap has no identity.
                ParticipantThumbnailList(
                    avatars = viewModel.metadataMap,
                    remoteMemberInfo = viewModel.memberMap,
                    room = getRoom(roomState)!!,
                    tracks = getTrackList(trackListState),
                    sharingIdentity = getSharingIdentity(sharingIdentityState),
                    switchCamera = viewModel::switchCamera,
                    onDoubleTap = viewModel::toggleFullScreen,
                    getName = { viewModel.memberMap[it.track?.participant?.identity?.value ?: ""]?.name },
                    getIcon = { viewModel.metadataMap[it.track?.participant?.identity?.value ?: ""] }
                )
            }
        }
    }
}

/**
 * These one-line accessors only read or write the state holders created in
 * MeetingPresentationModeScreen. Reads made inside composition still register the usual Compose
 * state dependency.
 */
private fun getRoom(state: State<Room?>): Room? = state.value

private fun getTrackWrap(state: MutableState<TrackWrap?>): TrackWrap? = state.value

private fun setTrackWrap(state: MutableState<TrackWrap?>, value: TrackWrap?) {
    state.value = value
}

private fun getTrackList(state: MutableState<List<TrackWrap>?>): List<TrackWrap>? = state.value

private fun setTrackList(state: MutableState<List<TrackWrap>?>, value: List<TrackWrap>?) {
    state.value = value
}

private fun getSharingIdentity(state: State<String?>): String? = state.value

/**
 * Live tile for a participant with a track reference. The avatar sits beneath a video view that
 * fades out while the video is muted. A border animates to the speaking colour, local unmuted
 * video gets a switch-camera button, and a DescIcon label shows the microphone, name and sharing
 * status.
 */
@Composable
fun ParticipantItem(
    modifier: Modifier = Modifier,
    room: Room,
    name: String?,
    track: TrackReference,
    avatar: Any?,
    avatarSize: Int,
    avatarRadius: Int,
    isSharing: Boolean,
    showLoading: Boolean = false,
    onSwitchCameraClick: () -> Unit,
    onDoubleTap: () -> Unit
) {
    val context = LocalContext.current
    track.participant::audioTrackPublications.flow.collectAsState()
    // Seeded with the participant's current microphone value so the first frame is correct. The
    // LaunchedEffect below keeps it updated afterwards.
    val microphoneEnabledState = remember {
        mutableStateOf(track.participant.isMicrophoneEnabled)
    }
    val speakingState = track.participant::isSpeaking.flow.collectAsState()
    val videoMuted = rememberTrackMuted(track)
    val isLocal = track.participant is LocalParticipant
    val aspectRatio = remember {
        mutableStateOf(0f)
    }
    // The border fades between the speaking colour and transparent instead of switching instantly.
    // The 2dp border is always drawn, just invisible while the participant is silent.
    val borderColor = animateColorAsState(
        targetValue = if (
            isSpeaking(speakingState)
        ) {
            colorResource(R.color.meeting_speaking_border)
        } else Color.Transparent,
        label = ""
    )
    val frontCameraState = remember {
        mutableStateOf(false)
    }
    // Only a local video track exposes camera options here. For remote tracks the cast fails, the
    // flag stays false and the video is not mirrored. collectLatest follows every options change,
    // such as a camera switch.
    LaunchedEffect(track) {
        (track.publication?.track as? LocalVideoTrack)?.let { videoTrack ->
            videoTrack::options.flow.collectLatest { options ->
                setFrontCameraState(frontCameraState, options.position == CameraPosition.FRONT)
            }
        }
    }
    // Restarted whenever the track reference changes, so the microphone state always follows the
    // participant of the current track.
    LaunchedEffect(track) {
        track.participant::isMicrophoneEnabled.flow.collectLatest { enabled ->
            setMicrophoneEnabled(microphoneEnabledState, enabled)
        }
    }

    // pointerInput is keyed on track only. The double-tap detector keeps the onDoubleTap lambda it
    // captured when it last restarted, and restarts only for a new track.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .border(2.dp, getBorderColor(borderColor), RoundedCornerShape(4.dp))
            .pointerInput(track) {
                detectTapGestures(
                    onDoubleTap = { onDoubleTap() }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.meeting_tile_background)),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = avatar,
                contentDescription = "",
                modifier = Modifier
                    .size(avatarSize.dp)
                    .clip(shape = RoundedCornerShape(avatarRadius.dp)),
            )
            // When the video is muted the video view fades out and reveals the avatar drawn
            // beneath it in the same Box.
            AnimatedVisibility(
                visible = !videoMuted,
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { size ->
                        setAspectRatio(
                            aspectRatio,
                            size.width.toFloat() / size.height
                        )
                    },
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The front-camera flag is passed as the view's mirror argument, so the local
                // front-camera preview is flipped horizontally. ScaleType.Fill fills the tile with
                // the video.
                VideoTrackView(
                    track,
                    Modifier.fillMaxSize(),
                    room,
                    isFrontCamera(frontCameraState),
                    ScaleType.Fill
                )
            }
            // The switch-camera button is shown only for the local participant's own unmuted
            // video, because only that camera can be switched from this device.
            if (!videoMuted && isLocal) {
                Box(
                    modifier = Modifier
                        .padding(4.dp)
                        .size(width = 22.dp, height = 18.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.White.copy(alpha = 0.9f))
                        .align(Alignment.TopStart)
                        .noRippleClickable(onSwitchCameraClick),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_meeting_switch_camera),
                        contentDescription = ""
                    )
                }
            }
        }
        DescIcon(
            modifier = Modifier
                .padding(4.dp)
                .align(alignment = Alignment.BottomStart),
            isVideoOn = !videoMuted,
            isSpeaking = isSpeaking(speakingState),
            isMicrophoneOn = isMicrophoneEnabled(microphoneEnabledState),
            name = name ?: "",
            isSharing = isSharing,
            isLocal = isLocal
        )
        // Same dim overlay and loading image as the placeholder tile. It is drawn last in the
        // outer Box, so it covers both the video and the label.
        if (showLoading) {
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f)),
            )
            Image(
                painter = rememberAsyncImagePainter(
                    model = ImageRequest.Builder(context).data(R.drawable.meeting_loading).build(),
                    imageLoader = MeetingModel.getImageLoader()
                ),
                contentDescription = "",
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}

/**
 * Chooses the tile type for a wrap and converts the wrap-based double-tap callback into the
 * no-argument form that ParticipantItem expects. The tapped wrap is captured at composition.
 */
@Composable
fun ParticipantItemAdapter(
    modifier: Modifier = Modifier,
    room: Room,
    trackWrap: TrackWrap,
    name: String?,
    avatar: Any?,
    avatarSize: Int,
    avatarRadius: Int,
    isSharing: Boolean,
    onSwitchCameraClick: () -> Unit,
    onDoubleTap: (trackWrap: TrackWrap) -> Unit
) {
    val trackRef = trackWrap.track
    // A wrap with a track reference becomes a live tile. A wrap without one becomes a placeholder
    // that uses the wrap's own showLoading flag.
    if (trackRef != null) {
        // On a live tile the loading overlay is shown only for the local participant, and only
        // while the model reports local video as loading. The wrap's showLoading flag is ignored
        // here.
        ParticipantItem(
            modifier = modifier,
            room = room,
            name = name,
            track = trackRef,
            avatar = avatar,
            avatarSize = avatarSize,
            avatarRadius = avatarRadius,
            isSharing = isSharing,
            showLoading = trackRef.participant is LocalParticipant && MeetingModel.isLocalVideoLoading(),
            onSwitchCameraClick = onSwitchCameraClick,
            onDoubleTap = {
                onDoubleTap(trackWrap)
            }
        )
    } else {
        CallingParticipantItem(
            modifier = modifier,
            name = name,
            avatar = avatar,
            avatarSize = avatarSize,
            avatarRadius = avatarRadius,
            showLoading = trackWrap.showLoading
        )
    }
}

/**
 * Paged thumbnail strip with two tiles per page and a page indicator underneath. It draws nothing
 * when either the room or the track list is null. The avatars and remoteMemberInfo maps are
 * accepted, but names and icons come only from getName and getIcon.
 */
@Composable
fun ParticipantThumbnailList(
    avatars: Map<String, Any?>,
    remoteMemberInfo: Map<String, Any?>,
    room: Room?,
    tracks: List<TrackWrap>?,
    sharingIdentity: String?,
    switchCamera: () -> Unit,
    onDoubleTap: (trackWrap: TrackWrap) -> Unit,
    getName: (TrackWrap) -> String?,
    getIcon: (TrackWrap) -> Any?
) {
    if (room == null) {
        return
    }
    if (tracks == null) {
        return
    }
    // The page count is the ceiling of size divided by 2. For example, 5 tracks give 3 pages.
    // Because it is read through the lambda, the pager picks up changes to the list size.
    val pagerState = rememberPagerState(
        pageCount = {
            IntMath.ceilDiv(tracks.size, 2)
        }
    )
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalPager(
            modifier = Modifier
                .fillMaxWidth()
                .height(92.dp),
            state = pagerState
        ) { page ->
            // Two thumbnails per page.
            val indexStart = page * 2
            // min clamps the final page. With 5 tracks, page 2 has indexStart 4 and indexEnd
            // min(6, 5) = 5, so subList returns only one wrap.
            val indexEnd = min((page + 1) * 2, tracks.size)
            val trackWraps = tracks.subList(indexStart, indexEnd)
            Row(
                modifier = Modifier
                    .padding(horizontal = 15.dp)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Every thumbnail gets weight(1f) and the smaller avatar size. A 4dp gap goes
                // between tiles but never after the last one on a page.
                trackWraps.forEachIndexed { index, trackWrap ->
                    val avatar = getIcon(trackWrap)
                    val name = getName(trackWrap)
                    ParticipantItemAdapter(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        room = room,
                        trackWrap = trackWrap,
                        name = name,
                        avatar = avatar,
                        avatarSize = 49,
                        avatarRadius = 5,
                        isSharing = sharingIdentity != null &&
                            sharingIdentity == trackWrap.track?.participant?.identity?.value,
                        onSwitchCameraClick = switchCamera,
                        onDoubleTap = onDoubleTap
                    )
                    if (index != trackWraps.lastIndex) {
                        Spacer(
                            modifier = Modifier.width(4.dp)
                        )
                    }
                }
                // A lone tile on the last page gets a weighted empty spacer, so it keeps half the
                // width instead of stretching across the whole row.
                if (trackWraps.size == 1) {
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
        // The indicator receives the pager's page count and current page, so it updates as the
        // user swipes.
        PageIndicator(
            Modifier
                .padding(
                    start = 0.dp,
                    top = 6.dp,
                    end = 0.dp,
                    bottom = 13.dp
                ),
            pagerState.pageCount,
            pagerState.currentPage
        )
    }
}

/**
 * Like the accessors above, these helpers only read or write the state holders created in
 * ParticipantItem.
 */
private fun isMicrophoneEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setMicrophoneEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSpeaking(state: State<Boolean>): Boolean = state.value

private fun setAspectRatio(state: MutableState<Float>, value: Float) {
    state.value = value
}

private fun getBorderColor(state: State<Color>): Color = state.value

private fun isFrontCamera(state: MutableState<Boolean>): Boolean = state.value

private fun setFrontCameraState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
