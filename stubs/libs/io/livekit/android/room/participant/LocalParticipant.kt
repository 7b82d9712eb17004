// Stand-in for livekit-android's LocalParticipant (see LiveKit.kt): the local member of the
// room's stand-in. With no device engine it publishes no track: turning the microphone, camera or
// screen share on answers false and leaves them off.
package io.livekit.android.room.participant

import kotlinx.coroutines.Dispatchers

class LocalParticipant : Participant(Sid(""), null, Dispatchers.Default) {
    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean = false

    suspend fun setCameraEnabled(enabled: Boolean): Boolean = false
}
