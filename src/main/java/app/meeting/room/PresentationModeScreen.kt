/*
 * Renders the screen-share layout, with one large presenter tile above a thumbnail strip of
 * everyone else. Room and camera identity come from the view model's flows. A LaunchedEffect
 * merges per-participant room tracks with the session's online and calling members. It then either
 * corrects viewModel.presenterTrack or publishes lead and remaining tracks into local state for
 * the Column.
 */
package app.meeting.room

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.TrackWrap
import im.xinda.youdu.sdk.model.VoipSessionManager

import io.livekit.android.compose.state.rememberTracks
import io.livekit.android.room.track.Track

@Composable
fun PresentationModeScreen(
    modifier: Modifier = Modifier,
    viewModel: MeetingModel,
) {
    val room by viewModel.roomStateFlow.collectAsState()
    val leadTrack = remember { mutableStateOf<TrackWrap?>(null) }
    val otherTracks = remember { mutableStateOf<List<TrackWrap>?>(null) }
    val speakerIdentity by viewModel.cameraFlow.collectAsState()
    // With no room yet, tracks is empty, so only session members can fill the merged list.
    val tracks = room?.let {
        rememberTracks(
            usePlaceholders = setOf(Track.Source.CAMERA),
            passedRoom = it,
            onlySubscribed = false
        )
    } ?: listOf()

    // Merge room tracks with the session's members, then split into the presenter track and the rest
    LaunchedEffect(
        viewModel.presenterTrack,
        tracks,
        VoipSessionManager.getCallingMembers(),
        VoipSessionManager.getOnlineMembers()
    ) {
        val unmutedList = ArrayList<TrackWrap>()
        val keySet = HashSet<String>()
        groupTracksByParticipant(tracks).forEach {
            // Participants without an identity are skipped; the identity string is the dedup key
            // and, when numeric, the gid.
            val gid = it.participant.identity?.value ?: return@forEach
            keySet.add(gid)
            unmutedList.add(TrackWrap(it, gid.toLongOrNull()))
        }

        // Online members absent from the room get a track-less entry with false as third argument;
        // keySet stops the calling pass from adding them twice.
        VoipSessionManager.getOnlineMembers().forEach {
            if (!keySet.contains(it.toString())) {
                unmutedList.add(TrackWrap(null, it, false))
                keySet.add(it.toString())
            }
        }

        VoipSessionManager.getCallingMembers().forEach {
            if (!keySet.contains(it.toString())) {
                unmutedList.add(TrackWrap(null, it))
                keySet.add(it.toString())
            }
        }

        val shouldInspect = viewModel.presenterTrack
        // When the stored presenter is not in the list, it is replaced by the first entry with the
        // same participant identity, or null, and this pass leaves leadTrack and otherTracks
        // unchanged.
        if (!unmutedList.contains(shouldInspect)) {
            viewModel.presenterTrack = unmutedList.firstOrNull {
                it.track?.participant?.identity != null &&
                    it.track?.participant?.identity ==
                    shouldInspect?.track?.participant?.identity
            }
            return@LaunchedEffect
        }

        // A null presenter also keeps the previous lead and thumbnails.
        leadTrack.value = viewModel.presenterTrack ?: return@LaunchedEffect
        otherTracks.value = unmutedList.filterNot { it == viewModel.presenterTrack }
    }


    Column(
        modifier = modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (room == null) return@Column
        // Nothing is drawn until the effect has set a lead track.
        val leadTrackItem = leadTrack.value ?: return@Column

        val bitmap = VoipSessionManager.getAvatarCache()[leadTrackItem.gid]?.icon
        val name = VoipSessionManager.getAvatarCache()[leadTrackItem.gid]?.name
        // Only an identity from cameraFlow equal to the lead participant's identity marks the lead
        // tile as speaker.
        val isSpeaker = if (speakerIdentity != null) {
            speakerIdentity == leadTrackItem.track?.participant?.identity?.value
        } else {
            false
        }

        // weight(1f) gives the lead tile the height left after the spacer and thumbnail list are
        // measured.
        ParticipantItemAdapter(
            Modifier
                .weight(1f)
                .padding(horizontal = 15.dp),
            room!!,
            leadTrackItem,
            name,
            bitmap,
            132,
            13,
            isSpeaker,
            viewModel::switchCamera,
            viewModel::toggleFullScreen,
        )


        Spacer(modifier = Modifier.height(4.dp))
        // otherTracks.value stays null until the effect has run with a presenter; names and icons
        // come from the avatar cache by gid.
        ParticipantThumbnailList(
            viewModel.memberMap,
            viewModel.metadataMap,
            room!!,
            otherTracks.value,
            speakerIdentity,
            viewModel::switchCamera,
            viewModel::toggleFullScreen,
            { trackWrap -> VoipSessionManager.getAvatarCache()[trackWrap.gid]?.name },
            { trackWrap -> VoipSessionManager.getAvatarCache()[trackWrap.gid]?.icon },
        )
    }
}
