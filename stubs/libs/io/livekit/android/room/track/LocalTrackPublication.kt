// Stand-in for livekit-android's LocalTrackPublication (see LiveKit.kt): a track that the local
// participant's stand-in publishes. The library's one tells the media engine of each mute, which
// the stand-in has not; this one is muted as the library's publications are updated from their
// track info (LocalParticipant.kt).
package io.livekit.android.room.track

import io.livekit.android.room.participant.LocalParticipant
import livekit.LivekitModels

class LocalTrackPublication(
    info: LivekitModels.TrackInfo,
    track: Track,
    participant: LocalParticipant,
) : TrackPublication(info, track, participant)
