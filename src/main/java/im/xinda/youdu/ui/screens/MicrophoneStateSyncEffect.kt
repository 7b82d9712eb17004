/*
 * Mirrors the local participant's microphone state into state: each emitted microphone-enabled
 * value is negated and passed to setMuteToggled, so a microphone that is on gives false.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState
import io.livekit.android.util.flow
import io.livekit.android.room.participant.LocalParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class MicrophoneStateSyncEffect(private val participant: LocalParticipant,
                                private val state:MutableState<Boolean>) {
    suspend operator fun CoroutineScope.invoke(){
        val isMicrophoneEnabled = participant::isMicrophoneEnabled.flow
        // collectLatest keeps suspending until the calling scope is cancelled or the flow
        // completes.
        isMicrophoneEnabled.collectLatest { isMicrophoneEnabledValue ->
            setMuteToggled(state, !isMicrophoneEnabledValue)
        }
    }
}
