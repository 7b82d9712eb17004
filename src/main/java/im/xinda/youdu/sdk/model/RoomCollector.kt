package im.xinda.youdu.sdk.model

import com.google.gson.Gson
import h5.f_2
import im.xinda.youdu.sdk.lib.log.Logger
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import q4.e_2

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
                        is e_2.d_2 -> {
                            // A sender with no identity is labelled "server" in the message text.
                            val participant = roomEvent.b()?.identity ?: "server"
                            // The payload bytes are decoded as UTF-8 and passed on as
                            // "participant: text".
                            val text = String(roomEvent.a(), Charsets.UTF_8)
                            parseMessageFrom("$participant: $text")
                        }

                        is e_2.j_2 -> {
                            // The list is only replaced when the participant is present, and a new
                            // filtered list is emitted rather than the current one being mutated.
                            if (participantsFlow.value.contains(roomEvent.a())) {
                                participantsFlow.emit(participantsFlow.value.filter { it != roomEvent.a() })
                            }
                        }

                        is e_2.a_2 -> {
                            // An empty list emits null.
                            localTrackFlow.emit(roomEvent.a().firstOrNull())
                        }

                        is e_2.r_2 -> {
                            // The payload is parsed into an untyped Map, so Gson turns JSON
                            // numbers into Double.
                            updateMetadataFrom(Gson().fromJson(roomEvent.a(), Map::class.java))
                        }

                        is e_2.b_2 -> {
                            Logger.debug("TEST_FLAG... copy room connected, currentMeetingParams: $currentMeetingParams")
                            // Connects are recorded only when params exist and livekitType is 1.
                            currentMeetingParams?.let {
                                if (it.livekitType == 1) {
                                    AnalyticsManager.recordConnect()
                                }
                            }
                        }

                        is e_2.i_2 -> {
                            val participant = roomEvent.a()
                            // The mute state passed in is the inverse of muteFlow.
                            muteParticipantFrom(participant, !muteFlow.value)

                            // This skips duplicates, so a repeated event never adds the same
                            // participant twice.
                            if (!participantsFlow.value.contains(participant)) {
                                participantsFlow.emit(participantsFlow.value + participant)
                            }
                            updateRemoteMemberInfoFrom()

                            currentMeetingParams?.let {
                                if (it.livekitType == 1) {
                                    // Mark the joined participant as online
                                    participant.identity?.value?.let { identity ->
                                        val participantNo = identity.toLong()
                                        // The identity must be numeric, because toLong throws
                                        // otherwise.
                                        if (!VoipSessionManager.interface_onlineMembers.contains(participantNo)) {
                                            // A copy of the online list is extended and handed
                                            // over, so the current list is not mutated in place.
                                            VoipSessionManager.setOnlineMembers(VoipSessionManager.interface_onlineMembers.toMutableList().apply {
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
        // collectLatest drops handling of an older state once a newer one arrives.
        f_2.e(room::state).collectLatest {
            MeetingModel.instance.setInMeeting(it == Room.State.RECONNECTING)
        }
    }
}
