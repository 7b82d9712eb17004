// Stand-in for livekit-android's LocalParticipant (see LiveKit.kt): the local member of the
// room's stand-in. With no device engine nothing is captured or sent, but it keeps what the
// program turns: turning the microphone or camera on publishes that source's track (a device track
// with no media), turning it off mutes the publication, and on again unmutes it, so the library's
// Participant reads isMicrophoneEnabled and isCameraEnabled from them; each change is told on the
// participant's events, as the library tells it.
package io.livekit.android.room.participant

import io.livekit.android.events.ParticipantEvent
import io.livekit.android.room.track.LocalTrackPublication
import io.livekit.android.room.track.Track
import io.livekit.android.util.flow
import io.livekit.android.webrtc.peerconnection.RTCThreadToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import livekit.LivekitModels
import livekit.org.webrtc.MediaStreamTrack

class LocalParticipant : Participant(Sid(""), null, Dispatchers.Default) {
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean = setTrackEnabled(Track.Source.MICROPHONE, enabled)

    suspend fun setCameraEnabled(enabled: Boolean): Boolean = setTrackEnabled(Track.Source.CAMERA, enabled)

    private suspend fun setTrackEnabled(source: Track.Source, enabled: Boolean): Boolean {
        val publication = getTrackPublication(source)
        val event = when {
            publication == null && !enabled -> return true
            publication == null -> LocalTrackPublication(trackInfo(source, false), DeviceTrack(source), this).let {
                addTrackPublication(it)
                ParticipantEvent.LocalTrackPublished(this, it)
            }
            publication.muted != enabled -> return true
            else -> {
                publication.updateFromInfo(trackInfo(source, !enabled))
                if (enabled) ParticipantEvent.TrackUnmuted(this, publication) else ParticipantEvent.TrackMuted(this, publication)
            }
        }
        // The flags follow the publications on the participant's dispatcher; the event comes after.
        (if (source == Track.Source.CAMERA) ::isCameraEnabled else ::isMicrophoneEnabled).flow.first { it == enabled }
        eventBus.postEvent(event)
        return true
    }

    private fun trackInfo(source: Track.Source, muted: Boolean): LivekitModels.TrackInfo =
        LivekitModels.TrackInfo.newBuilder()
            .setSid("TR_" + source.name)
            .setName(source.name.lowercase())
            .setType(kindOf(source).toProto())
            .setSource(source.toProto())
            .setMuted(muted)
            .build()
}

private fun kindOf(source: Track.Source) = if (source == Track.Source.CAMERA) Track.Kind.VIDEO else Track.Kind.AUDIO

/** The device's track of one source: nothing captures or sends it. */
private class DeviceTrack(source: Track.Source) : Track(
    source.name.lowercase(),
    kindOf(source),
    DeviceMediaTrack(),
    object : RTCThreadToken {
        override val isDisposed = false
    },
)

/** WebRTC's track under it, with no native track (the handle only marks it as not disposed): it keeps whether it is enabled. */
private class DeviceMediaTrack : MediaStreamTrack(1L) {
    private var on = true

    override fun enabled(): Boolean = on

    override fun setEnabled(enable: Boolean): Boolean {
        on = enable
        return true
    }
}
