/*
 * Draws the meeting's member grid. It takes the current room from MeetingModel and collects camera
 * track references with rememberTracks. groupTracksByParticipant narrows those references per
 * participant, and the result is wrapped in TrackWrap and split into pages of
 * MeetingConst.MAX_PER_PAGE inside a HorizontalPager. Each page stacks up to three tiles in one
 * column, or lays out more tiles in rows of two, with avatar values chosen by tile count through
 * getCellHeight and getCellWidth. Names come from memberMap and avatars from metadataMap, both
 * keyed by participant identity, and PageIndicator below the pager shows one dot per page.
 */
package app.meeting.room

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.TrackWrap
import im.xinda.youdu.sdk.utils.IntMath
import io.livekit.android.compose.state.rememberTracks
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.compose.types.TrackReference
import im.xinda.youdu.R.color as ColorRes

/**
 * Composable entry point; the caller's modifier is applied to the outer column before it is made
 * to fill all available space.
 */
@Composable
fun MeetingMemberScreen(
    modifier: Modifier = Modifier,
) {

    // The room and sharing-identity flows are collected before the null check, so a room that
    // arrives later triggers recomposition and the grid then renders.
    val roomState = MeetingModel.roomStateFlow.collectAsState()
    val room = roomState.value

    // Measured screen width in dp, starting at 0.dp until the first layout pass; every page column
    // is given exactly this width.
    val numberWidth = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    // The tiles' sharing flag follows the member who shares a screen (the sharing identity, as
    // the presentation screen reads it), not the presenter account in cameraFlow, the host.
    val speakerState = MeetingModel.sharingIdentityFlow.collectAsState()

    // With no room there is nothing to bind tracks to, so nothing is drawn.
    if (room == null) {
        return
    }

    // Only camera sources are requested; placeholders give a participant without a camera
    // publication a reference whose publication is null.
    val sources = setOf(
        Track.Source.CAMERA
    )
    // onlySubscribed = false also includes tracks this client has not subscribed to, so members
    // appear before their video arrives.
    val _trackReferences = rememberTracks(
        usePlaceholders = sources,
        passedRoom = room,
        onlySubscribed = false
    )


    val memberList = remember {
        mutableStateOf<List<TrackWrap>>(emptyList())
    }

    // The page count lambda reads memberList, so the number of pages follows the member list each
    // time it is replaced.
    val pagerState: PagerState = rememberPagerState(pageCount = {
        val size = memberList.value.size
        IntMath.ceilDiv(size, MeetingConst.MAX_PER_PAGE)
    })
    // Re-runs whenever rememberTracks hands back a new list, rebuilding the whole member list
    // instead of patching it.
    LaunchedEffect(_trackReferences) {
        val data = groupTracksByParticipant(_trackReferences).map { trackReference ->
            TrackWrap(track = trackReference)
        }
        memberList.value = data
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .onSizeChanged {
                // Converts the reported pixel width to dp with the current density; both the outer
                // column and the pager write the same full width here.
                with(density) {
                    numberWidth.value = it.width.toDp()
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalPager(
            state = pagerState, modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .onSizeChanged {
                    with(density) {
                        numberWidth.value = it.width.toDp()
                    }
                }
        ) { page ->
            val size = memberList.value.size
            // Slices this page's members. For example, if MAX_PER_PAGE were 6 and there were 8
            // members, page 1 would take indices 6 until min(12, 8) = 8, giving two tiles.
            val data =
                memberList.value.subList(
                    fromIndex = MeetingConst.MAX_PER_PAGE * page,
                    toIndex = kotlin.math.min(
                        (page + 1) * MeetingConst.MAX_PER_PAGE,
                        size,
                    )
                )

            Column(
                modifier = Modifier
                    .width(numberWidth.value)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.Start
            ) {
                // Pages with up to three tiles stack them vertically with equal weight.
                if (data.size <= 3) {
                    data.forEachIndexed { idx, t ->
                        val identity = t.track?.participant?.identity?.value
                        // A member without an identity is looked up under the empty key and so may
                        // get no name.
                        val m = MeetingModel.memberMap.get(identity ?: "")
                        val speakerIdentity = speakerState.value

                        ParticipantItemAdapter(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            room = room,
                            trackWrap=t,
                            name = m?.name,
                            avatar = MeetingModel.metadataMap.get(identity) as ByteArray?,
                            avatarSize = getCellHeight(data.size),
                            avatarRadius = getCellWidth(data.size),
                            isSharing =   speakerIdentity != null && speakerIdentity == identity,
                            onSwitchCameraClick = { MeetingModel.switchCamera() },
                            onDoubleTap = { trackWrap ->
                                MeetingModel.toggleFullScreen(trackWrap)
                            }
                        )
                        // Places a 4dp gap between tiles but not after the last one.
                        if (idx != data.lastIndex) {
                            Spacer(Modifier.height(4.dp))
                        }
                    }
                } else {
                    // The subList bounds already cap a page at MAX_PER_PAGE, so this error() is an
                    // invariant check that throws IllegalStateException if the slice is ever
                    // larger.
                    if (data.size > MeetingConst.MAX_PER_PAGE) {
                        error("data.size > MAX_PER_PAGE: ${MeetingConst.MAX_PER_PAGE}")
                    }
                    // Two members per row
                    data.indices.step(2).forEach { idx ->
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Rows walk the indices 0, 2, 4 and so on, each taking data[idx] and
                            // data[idx + 1]; with five tiles the rows are (0,1), (2,3) and (4
                            // alone).
                            val t = data[idx]
                            val identity = t.track?.participant?.identity?.value
                            val m = MeetingModel.memberMap.get(identity ?: "")
                            val speakerIdentity = speakerState.value
                            ParticipantItemAdapter(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                room = room,
                                trackWrap=t,
                                name = m?.name,
                                avatar = MeetingModel.metadataMap.get(identity) as ByteArray?,
                                avatarSize = getCellHeight(data.size),
                                avatarRadius = getCellWidth(data.size),
                                isSharing =   speakerIdentity != null && speakerIdentity == identity,
                                onSwitchCameraClick = { MeetingModel.switchCamera() },
                                onDoubleTap = { trackWrap ->
                                    MeetingModel.toggleFullScreen(trackWrap)
                                }
                            )
                            // Horizontal gap between the left and right tile of a row.
                            Spacer(Modifier.width(4.dp))
                            val t2 = data.getOrNull(idx + 1)
                            if (t2 != null) {
                                val identity = t2.track?.participant?.identity?.value
                                val m = MeetingModel.memberMap.get(identity ?: "")
                                val speakerIdentity = speakerState.value
                                ParticipantItemAdapter(
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxWidth(),
                                    room = room,
                                    trackWrap=t2,
                                    name = m?.name,
                                    avatar = MeetingModel.metadataMap.get(identity) as ByteArray?,
                                    avatarSize = getCellHeight(data.size),
                                    avatarRadius = getCellWidth(data.size),
                                    isSharing =   speakerIdentity != null && speakerIdentity == identity,
                                    onSwitchCameraClick = { MeetingModel.switchCamera() },
                                    onDoubleTap = { trackWrap ->
                                        MeetingModel.toggleFullScreen(trackWrap)
                                    }
                                )
                            } else {
                                // A weighted blank keeps a lone last tile at half width instead of
                                // stretching across the row.
                                Spacer(Modifier.fillMaxHeight().weight(1f))
                            }
                        }
                        // Vertical gap after each row, including the last.
                        Spacer(Modifier.height(4.dp))
                    }

                }
            }
        }
        PageIndicator(
            Modifier.padding(top = 6.dp, bottom = 12.dp),
            pagerState.pageCount,
            pagerState.currentPage,
        )
    }
}



/**
 * Maps a page's tile count to the value passed as avatarRadius: 1 or 2 give 13, 3 gives 9, and
 * anything else gives 7.
 */
fun getCellWidth(size: Int): Int {
    return when (size) {
        1, 2 -> 13
        3 -> 9
        else -> 7
    }
}

/**
 * Maps a page's tile count to the value passed as avatarSize: 1 gives 129, 2 gives 111, 3 gives
 * 92, and larger counts give 59.
 */
fun getCellHeight(size: Int): Int {
    return when (size) {
        1 -> 129
        2 -> 111
        3 -> 92
        else -> 59
    }
}

/**
 * Keeps, per participant, the references that carry a track; falls back to the first reference
 * when none of them does.
 */
fun groupTracksByParticipant(tracks: List<TrackReference>): List<TrackReference> {
    val sortedTracks = mutableListOf<TrackReference>()

    // mutableMapOf keeps insertion order, so participants come out in the order their first
    // reference appears in the input.
    val tracksByParticipant = mutableMapOf<Participant?, MutableList<TrackReference>>()
    tracks.forEach { trackReference ->
        val participant = trackReference.participant
        tracksByParticipant.getOrPut(participant) { mutableListOf() }.add(trackReference)
    }

    tracksByParticipant.forEach { (participant, participantTracks) ->
        if (participantTracks.size > 1) {
            val trackReferenceList = mutableListOf<TrackReference>()
            participantTracks.forEach { trackReference ->
                if(trackReference.publication!=null) {
                    trackReferenceList.add(trackReference)
                }
            }
            if(trackReferenceList.isEmpty()) {
                participantTracks.firstOrNull()?.let { sortedTracks.add(it) }
            }else{
                sortedTracks.addAll(trackReferenceList)
            }
        }else{
            // A single reference is kept whether or not it carries a publication, so members
            // without a camera still get a tile.
            participantTracks.firstOrNull()?.let { sortedTracks.add(it) }
        }
    }
    return sortedTracks
}


/**
 * Dot row showing which pager page is current.
 */
@Composable
fun PageIndicator(modifier: Modifier = Modifier, pageCount: Int, currentPage: Int) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Dots are drawn only when there is more than one page.
        if (pageCount > 1) {
            repeat(pageCount) {
                // The current page uses the selected colour resource; every other dot uses a fixed
                // grey.
                val color =
                    if (it == currentPage) colorResource(id = ColorRes.indicatorSelected) else Color(0xFFB3B3B3)
                Spacer(
                    Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(color = color)
                )
                // Puts a 4dp gap between dots but none after the last one.
                if (it != pageCount - 1) {
                    Spacer(Modifier.width(4.dp))
                }
            }
        } else {
            // With zero or one page, a blank of the dot height keeps the row the same height, so
            // the pager above does not change size.
            Spacer(Modifier.height(7.dp))
        }

    }
}
