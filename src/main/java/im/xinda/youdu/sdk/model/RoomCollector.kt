/*
 * Starts two coroutines in the caller's scope that mirror a room into MeetingModel. The first
 * collects room events and updates participant, speaker, screen-share, metadata and online-member
 * state, forwarding data messages as text. The second follows the room's connection state. Both
 * run until the scope is cancelled, and unmatched event types are ignored.
 */
package im.xinda.youdu.sdk.model

import com.google.gson.Gson
import im.xinda.youdu.sdk.lib.log.Logger
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import io.livekit.android.events.RoomEvent
import io.livekit.android.util.flow

/**
 * Collects events from a [Room] and processes them accordingly.
 *
 * @param room The [Room] instance to collect events from.
 */
internal fun CoroutineScope.collectRoom(room: Room) {
    launch {
        room.events.events.collect { roomEvent ->
            with(MeetingModel.instance) {
                run {
                    when (roomEvent) {
                        is RoomEvent.DataReceived -> {
                            // Data without a sending participant is labelled "server". The payload
                            // is decoded as UTF-8 and passed on as "sender: text", for example
                            // "42: hello".
                            val participant = roomEvent.participant?.identity?.value ?: "server"
                            val text = String(roomEvent.data, Charsets.UTF_8)
                            parseMessageFrom("$participant: $text")
                        }

                        is RoomEvent.ParticipantDisconnected -> {
                            // The check avoids emitting an unchanged list when the participant was
                            // never listed.
                            if (participantsFlow.value.contains(roomEvent.participant)) {
                                participantsFlow.emit(participantsFlow.value.filter { it != roomEvent.participant })
                            }
                        }

                        is RoomEvent.TrackPublished -> {
                            if (roomEvent.publication.source == Track.Source.SCREEN_SHARE) {
                                // Only screen-share tracks change sharingIdentityFlow, and the
                                // emitted identity may be null.
                                sharingIdentityFlow.emit(roomEvent.participant.identity?.value)
                            }
                        }

                        is RoomEvent.TrackUnpublished -> {
                            if (roomEvent.publication.source == Track.Source.SCREEN_SHARE) {
                                // Any screen-share unpublish clears the sharer, whoever published
                                // it.
                                sharingIdentityFlow.emit(null)
                            }
                        }

                        is RoomEvent.ActiveSpeakersChanged -> {
                            // Only the first listed speaker is kept, and an empty list emits null.
                            localTrackFlow.emit(roomEvent.speakers.firstOrNull())
                        }

                        is RoomEvent.RoomMetadataChanged -> {
                            // The new metadata is parsed as a generic JSON map.
                            updateMetadataFrom(Gson().fromJson(roomEvent.newMetadata, Map::class.java))
                        }

                        is RoomEvent.Connected -> {
                            Logger.debug("TEST_FLAG... copy room connected, currentMeetingParams: $currentMeetingParams")
                            currentMeetingParams?.let {
                                if (it.livekitType == 1) {
                                    AnalyticsManager.recordConnect()
                                }
                            }
                        }

                        is RoomEvent.ParticipantConnected -> {
                            val participant = roomEvent.participant
                            // The second argument is the negation of muteFlow, so it is true while
                            // muteFlow is false.
                            muteParticipantFrom(participant, !muteFlow.value)

                            // A repeated connect event for an already listed participant does not
                            // add it twice.
                            if (!participantsFlow.value.contains(participant)) {
                                participantsFlow.emit(participantsFlow.value + participant)
                            }
                            updateRemoteMemberInfoFrom()

                            currentMeetingParams?.let {
                                if (it.livekitType == 1) {
                                    // Mark the joined participant as online
                                    participant.identity?.value?.let { identity ->
                                        val participantNo = identity.toLong()
                                        // When livekitType is 1, the identity is parsed as a Long
                                        // and appended to a copy of the online list only if
                                        // absent, so identity "1005" adds 1005 once.
                                        if (!VoipSessionManager.getOnlineMembers().contains(participantNo)) {
                                            VoipSessionManager.setOnlineMembers(VoipSessionManager.getOnlineMembers().toMutableList().apply {
                                                add(participantNo)
                                            })
                                        }
                                    }
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }
    launch {
        room::state.flow.collectLatest {
            // setInMeeting receives true only while the state is RECONNECTING. collectLatest
            // cancels handling of a state once a newer one arrives.
            MeetingModel.instance.setInMeeting(it == Room.State.RECONNECTING)
        }
    }
}
