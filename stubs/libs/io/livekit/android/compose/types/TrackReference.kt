/*
 * Stand-in for livekit-android-compose-components' track reference, a library no registry serves:
 * a participant's track of one source, the publication null until one is published. Only the
 * members the app reads.
 */
package io.livekit.android.compose.types

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

data class TrackReference(
    val participant: Participant,
    val publication: TrackPublication?,
    val source: Track.Source,
)
