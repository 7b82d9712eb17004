package im.xinda.youdu.sdk.model

import io.livekit.android.room.track.VideoCodec
import io.livekit.android.room.track.VideoPreset169
import kotlinx.coroutines.CoroutineScope

class ApplyVideoSettingsTask(
    private val enabled: Boolean
) {

    suspend operator fun CoroutineScope.invoke() {
        val mt = MeetingModel
        // Each step re-reads roomStateFlow, so a null room skips that step alone.
        mt.roomStateFlow.value?.C0()?.M0(enabled)
        // copy keeps every other default and replaces only the codec with VP9.
        mt.roomStateFlow.value?.S0()?.let { publishDefaults ->
            mt.roomStateFlow.value?.r1(
                publishDefaults.copy(videoCodec = VideoCodec.VP9.codecName)
            )
        }
        // Only the capture settings change, to the H360 preset.
        mt.roomStateFlow.value?.R0()?.let { captureDefaults ->
            mt.roomStateFlow.value?.q1(
                captureDefaults.copy(
                    capture = VideoPreset169.H360.capture
                )
            )
        }
    }
}
