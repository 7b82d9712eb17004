// Stand-in for livekit-android's RemoteParticipant (see LiveKit.kt): another member in the room's
// stand-in, as the server's token names it, with no tracks.
package io.livekit.android.room.participant

import kotlinx.coroutines.Dispatchers

class RemoteParticipant(identity: Identity, name: String?) : Participant(Sid(identity.value), identity, Dispatchers.Default) {
    init {
        this.name = name
    }
}
