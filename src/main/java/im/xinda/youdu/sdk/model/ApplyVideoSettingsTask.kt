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
        // copy keeps every other default and replaces only the codec with VP9.
        mt.roomStateFlow.value?.videoTrackPublishDefaults?.let { publishDefaults ->
            mt.roomStateFlow.value?.videoTrackPublishDefaults = (
                publishDefaults.copy(videoCodec = VideoCodec.VP9.codecName)
            )
        }
        // Only the capture settings change, to the H360 preset.
        mt.roomStateFlow.value?.videoTrackCaptureDefaults?.let { captureDefaults ->
            mt.roomStateFlow.value?.videoTrackCaptureDefaults = (
                captureDefaults.copy(
                    captureParams = VideoPreset169.H360.capture
                )
            )
        }
        // The camera's track is made and published with the defaults set above.
        mt.roomStateFlow.value?.localParticipant?.setCameraEnabled(enabled)
    }
}
