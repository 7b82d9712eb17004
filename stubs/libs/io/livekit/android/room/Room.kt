// Stand-in for livekit-android's Room (the media engine's room; see LiveKit.kt): it connects to
// nothing. connect reads the token that the meeting or VoIP server gave (header.payload.signature,
// base64url JSON naming the room, the local identity and name, and the participants already in
// it), takes the local participant's identity from it and reports the others as they would join.
package io.livekit.android.room

import android.content.Context
import android.util.Base64
import com.google.gson.JsonParser
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.util.flowDelegate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield

class Room(val context: Context) {
    enum class State { CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING }

    private val eventFlow = MutableSharedFlow<RoomEvent>(replay = 0, extraBufferCapacity = 64)
    val events: EventListenable<RoomEvent> = object : EventListenable<RoomEvent> {
        override val events: SharedFlow<RoomEvent> get() = eventFlow
    }

    var state: State by flowDelegate(State.DISCONNECTED)
        private set
    var name: String? = null
        private set
    var metadata: String? = null
        private set
    val localParticipant = LocalParticipant()
    var remoteParticipants: Map<Participant.Identity, RemoteParticipant> by flowDelegate(emptyMap())
        private set
    var videoTrackCaptureDefaults = LocalVideoTrackOptions()
    var videoTrackPublishDefaults = VideoTrackPublishDefaults()

    suspend fun connect(url: String, token: String) {
        state = State.CONNECTING
        // A real connect suspends for the server's answer, by which time the program's collectors
        // (started just before) listen; here it lets those already launched start and waits for
        // one, so the events below reach them.
        yield()
        withTimeoutOrNull(2000) { eventFlow.subscriptionCount.first { it > 0 } }
        val payload = JsonParser.parseString(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE))).asJsonObject
        name = payload.get("room")?.asString
        localParticipant.identity = Participant.Identity(payload.get("sub").asString)
        localParticipant.name = payload.get("name")?.asString
        state = State.CONNECTED
        eventFlow.emit(RoomEvent.Connected(this))
        payload.getAsJsonArray("participants")?.forEach {
            val other = it.asJsonObject
            val participant = RemoteParticipant(Participant.Identity(other.get("identity").asString), other.get("name")?.asString)
            remoteParticipants = remoteParticipants + (participant.identity!! to participant)
            eventFlow.emit(RoomEvent.ParticipantConnected(this, participant))
        }
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        remoteParticipants = emptyMap()
        eventFlow.tryEmit(RoomEvent.Disconnected(this, null, DisconnectReason.CLIENT_INITIATED))
    }

    /** With no engine there are no frames to draw. */
    fun initVideoRenderer(viewRenderer: TextureViewRenderer) {
    }

    fun release() {
        disconnect()
    }
}
