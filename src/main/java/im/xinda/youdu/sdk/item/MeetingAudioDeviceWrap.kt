/*
 * Wraps one audio choice for a meeting list as an icon, a label and a selection flag. The choice
 * can be a real AudioDeviceInfo, a mute entry or a fake speaker, and type tells which.
 */
package im.xinda.youdu.sdk.item

import android.content.Context
import android.media.AudioDeviceInfo
import androidx.annotation.DrawableRes
import im.xinda.youdu.R

data class MeetingAudioDeviceWrap(
    val deviceInfo: AudioDeviceInfo? = null,
    val type: Int,
    @DrawableRes val drawableId: Int,
    val name: String,
    val isSelected: Boolean
) {
    companion object {
        const val TYPE_DEVICE = 0
        const val TYPE_MUTE = 1
        const val TYPE_FAKE_SPEAKER = 2

        /**
         * A mute entry leaves deviceInfo null and reads its label from string resources.
         */
        fun createMute(context: Context, isSelected: Boolean): MeetingAudioDeviceWrap {
            return MeetingAudioDeviceWrap(
                type = TYPE_MUTE,
                drawableId = R.drawable.microphone_off,
                name = context.getString(R.string.meeting_audio_mute),
                isSelected = isSelected
            )
        }

        /**
         * Returns a copy with the flag flipped and leaves the original unchanged, so callers must
         * put the returned copy in place of the old entry.
         */
        fun reverseSelect(meetingAudioDeviceWrap: MeetingAudioDeviceWrap): MeetingAudioDeviceWrap =
            meetingAudioDeviceWrap.copy(isSelected = !meetingAudioDeviceWrap.isSelected)
    }
}
