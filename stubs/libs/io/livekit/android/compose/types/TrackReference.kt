// Stand-in for livekit-android-compose-components (not served by the registry): written from the
// project's callers.
package io.livekit.android.compose.types

import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication

/**
 * One participant's track of one source. A placeholder (a participant that publishes nothing of
 * that source) has no publication.
 */
data class TrackReference(
    val participant: Participant,
    val publication: TrackPublication?,
    val source: Track.Source,
)
