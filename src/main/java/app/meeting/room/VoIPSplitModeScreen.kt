/*
 * Builds one tile per meeting member and shows the tiles as a paged grid with a page indicator
 * underneath. A launched effect merges the room's camera tracks with online and calling members
 * into trackWraps, skipping duplicates, and that list drives both the pager's page count and each
 * page's slice. A page of up to MAX_COLUMN tiles is a single stacked column. A fuller page is laid
 * out as rows of two. widthDp holds the last measured width and fixes the width of every page
 * column.
 */
package app.meeting.room

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.layout.onSizeChanged
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.TrackWrap
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.utils.IntMath
import io.livekit.android.compose.state.rememberTracks
import io.livekit.android.room.track.Track

/**
 * Upper bound on tiles per pager page; both the page slicing and the check in the grid branch rely
 * on it.
 */
private const val MAX_PER_PAGE = 12
/**
 * Pages holding at most this many tiles use a single stacked column; larger pages switch to
 * two-column rows.
 */
private const val MAX_COLUMN = 3

@Composable
fun VoIPSplitModeScreen(modifier: Modifier = Modifier) {
    val meetingModel = MeetingModel
    val voipSessionManager = VoipSessionManager

    val roomState = meetingModel.getRoomStateFlow().collectAsState()
    val density = LocalDensity.current
    // Stays 0.dp until the first onSizeChanged callback, so page columns have no width before the
    // first measure.
    var widthDp by remember { mutableStateOf(0.dp) }
    val cameraFlow = meetingModel.getCameraFlow().collectAsState()
    // Renders nothing until the room flow holds a room; the track lookup below needs a non-null
    // room.
    val room = roomState.value ?: return
    val tracks = rememberTracks(usePlaceholders=setOf(Track.Source.CAMERA),passedRoom=room,onlySubscribed=false,)
    var trackWraps by remember { mutableStateOf<List<TrackWrap>>(emptyList()) }
    // The lambda reads trackWraps, so the page count follows every new list the effect assigns.
    val pagerState = rememberPagerState(pageCount = { IntMath.ceilDiv(trackWraps.size, MAX_PER_PAGE) })
    // Reruns whenever the track list or either member collection changes, rebuilding the whole
    // list each time.
    LaunchedEffect(tracks, voipSessionManager.getCallingMembers(), voipSessionManager.getOnlineMembers()) {
        val cameralTracks = groupTracksByParticipant(tracks)
        val result = mutableListOf<TrackWrap>()
        // Holds the keys already used, as strings, so a member with a track is not added a second
        // time as a trackless tile.
        val map= hashSetOf<String>()
        for (cameraTrack in cameralTracks){
            // Participants with a null name are dropped entirely. A name that is not numeric gives
            // a null gid through toLongOrNull.
            val name = cameraTrack.participant.name
             if (name != null) {
                 map.add(name)
                 result += TrackWrap(cameraTrack, name.toLongOrNull())
             }
        }
        // Online members come after the camera tiles and are skipped when their decimal string
        // equals an existing participant name. For example, online member 42 is skipped if a
        // participant is named "42".
        for (onlineMember in voipSessionManager.getOnlineMembers()){
             if (!map
                     .contains(onlineMember.toString())){
                 map.add(onlineMember.toString())
                 result += TrackWrap(track = null, onlineMember.toLong(), false)
             }
        }
        // Calling members are added last and only if no earlier tile used the same key. These
        // tiles use TrackWrap's default for the third argument, while online ones pass false.
        for (callingMember in voipSessionManager.getCallingMembers()){
            if (!map.contains(callingMember.toString())){
                map.add(callingMember.toString())
                result += TrackWrap(track = null, callingMember.toLong())
            }
        }
        // Assigning the state triggers recomposition of the pager and its page count.
        trackWraps = result
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged {
                // The outer column and the pager both write this same variable, so whichever
                // reports last sets the width.
                widthDp = with(density) { it.width.toDp() }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //网格
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .onSizeChanged {
                    widthDp = with(density) { it.width.toDp() }
                }
        ) { index ->
            val startIndex = index * MAX_PER_PAGE
            // The last page can hold fewer tiles, so the end is clamped. With 14 tiles, page 1
            // covers indices 12 until 14.
            val endIndex = minOf(startIndex + MAX_PER_PAGE, trackWraps.size)
            val pageTracks = trackWraps.subList(startIndex, endIndex)
            Column(
                Modifier
                    .width(widthDp)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // For example, a page of 3 tiles stacks them vertically with equal weight.
                if (pageTracks.size <= MAX_COLUMN) {
                    for ((index,cameraTrack) in pageTracks.withIndex()) {
                        ParticipantItemAdapter(
                            Modifier.weight(1f).fillMaxWidth(),
                            room = roomState.value!!,
                            trackWrap = cameraTrack,
                            name = voipSessionManager.getAvatarCache()[cameraTrack.gid]?.name,
                            avatar = voipSessionManager.getAvatarCache()[cameraTrack.gid]?.icon,
                            avatarSize = getCellHeight(pageTracks.size),
                            avatarRadius = getCellWidth(pageTracks.size),
                            isSharing = cameraFlow.value != null &&
                                cameraFlow.value == cameraTrack.track?.participant?.name,
                            onSwitchCameraClick = meetingModel::switchCamera,
                            onDoubleTap = meetingModel::toggleFullScreen
                        )
                        // A spacer goes only between tiles, so 3 tiles get 2 spacers.
                        if (index != (pageTracks.size - 1)) {
                            Spacer(Modifier.height(4.dp))
                        }
                    }
                } else {
                    // Throws IllegalStateException if a page holds more than MAX_PER_PAGE tiles.
                    // The clamp on endIndex keeps this from happening.
                    check(pageTracks.size <= MAX_PER_PAGE) { "data.size > MAX_PER_PAGE: $MAX_PER_PAGE" }
                    // Each pass builds one row starting at an even index. For 5 tiles, rows start
                    // at 0, 2 and 4.
                    for (it in 0..pageTracks.lastIndex step 2) {
                        Row(
                            Modifier.weight(1f).fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The sharing flag is true only when the camera flow value equals this
                            // tile's participant name, so trackless tiles never show as sharing.
                            ParticipantItemAdapter(
                                Modifier.weight(1f).fillMaxWidth(),
                                room = roomState.value!!,
                                trackWrap = pageTracks[it],
                                name = voipSessionManager.getAvatarCache()[pageTracks[it].gid]?.name,
                                avatar = voipSessionManager.getAvatarCache()[pageTracks[it].gid]?.icon,
                                avatarSize = getCellHeight(pageTracks.size),
                                avatarRadius = getCellWidth(pageTracks.size),
                                isSharing = cameraFlow.value != null &&
                                    cameraFlow.value == pageTracks[it].track?.participant?.name,
                                onSwitchCameraClick = meetingModel::switchCamera,
                                onDoubleTap = meetingModel::toggleFullScreen
                            )
                            // The filler branch below keeps the weights even. On a 5-tile page,
                            // the row at index 4 has no pageTracks[5], so a weighted spacer holds
                            // the lone tile to half width.
                            Spacer(Modifier.width(4.dp))
                            // Second cell of the row, or an empty filler when the page has an odd count
                            pageTracks.getOrNull(it + 1)?.let { nextTrack ->
                                ParticipantItemAdapter(
                                    Modifier.weight(1f).fillMaxWidth(),
                                    room = roomState.value!!,
                                    trackWrap = nextTrack,
                                    name = voipSessionManager.getAvatarCache()[nextTrack.gid]?.name,
                                    avatar = voipSessionManager.getAvatarCache()[nextTrack.gid]?.icon,
                                    avatarSize = getCellHeight(pageTracks.size),
                                    avatarRadius = getCellWidth(pageTracks.size),
                                    isSharing = cameraFlow.value != null &&
                                        cameraFlow.value == nextTrack.track?.participant?.name,
                                    onSwitchCameraClick = meetingModel::switchCamera,
                                    onDoubleTap = meetingModel::toggleFullScreen
                                )
                            } ?: Spacer(Modifier.fillMaxHeight().weight(1f))
                        }
                        // This spacer also follows the last row, unlike the single-column branch.
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        }
        // Takes its page count and current page from pagerState, so it updates when trackWraps
        // changes or the user swipes.
        PageIndicator(
            modifier = Modifier.padding(start=0.dp, top = 6.dp, end = 0.dp, bottom = 12.dp),
            pageCount = pagerState.pageCount,
            currentPage = pagerState.currentPage
        )
    }
}
