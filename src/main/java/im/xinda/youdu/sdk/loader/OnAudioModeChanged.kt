/*
 * Callback given the previous and new speaker mode, returning a Boolean.
 */
package im.xinda.youdu.sdk.loader

interface OnAudioModeChanged {
    fun onModeChanged(lastMode: AudioSpeaker.Mode, mode: AudioSpeaker.Mode):Boolean
}
