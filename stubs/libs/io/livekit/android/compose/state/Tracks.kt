// Stand-in for livekit-android-compose-components (not served by the registry): written from the
// project's callers.
package io.livekit.android.compose.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.produceState
import io.livekit.android.compose.types.TrackReference
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.util.flow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * The room's tracks of the given sources, local participant first, kept current as participants
 * come and go and publish or unpublish. A participant with nothing of a source in usePlaceholders
 * gets a reference without a publication.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Composable
fun rememberTracks(
    sources: List<Track.Source> = listOf(Track.Source.CAMERA, Track.Source.SCREEN_SHARE),
    usePlaceholders: Set<Track.Source> = emptySet(),
    passedRoom: Room? = null,
    onlySubscribed: Boolean = true,
): List<TrackReference> {
    val state = produceState(emptyList<TrackReference>(), passedRoom, sources, usePlaceholders, onlySubscribed) {
        val room = passedRoom ?: return@produceState
        room::remoteParticipants.flow
            .flatMapLatest { remotes ->
                val participants: List<Participant> = listOf(room.localParticipant) + remotes.values
                combine(participants.map { p -> p::trackPublications.flow.map { p to it } }) { it.toList() }
            }
            .collect { list ->
                value = list.flatMap { (participant, publications) ->
                    references(participant, publications.values, sources, usePlaceholders, onlySubscribed)
                }
            }
    }
    return state.value
}

private fun references(
    participant: Participant,
    publications: Collection<TrackPublication>,
    sources: List<Track.Source>,
    usePlaceholders: Set<Track.Source>,
    onlySubscribed: Boolean,
): List<TrackReference> = sources.flatMap { source ->
    val matching = publications.filter { it.source == source && (!onlySubscribed || it.subscribed) }
    if (matching.isEmpty() && source in usePlaceholders) {
        listOf(TrackReference(participant, null, source))
    } else {
        matching.map { TrackReference(participant, it, source) }
    }
}

/**
 * Whether the referenced track is muted; a placeholder counts as muted.
 */
@Composable
fun rememberTrackMuted(trackRef: TrackReference): Boolean {
    val publication = trackRef.publication ?: return true
    return publication::muted.flow.collectAsState().value
}
