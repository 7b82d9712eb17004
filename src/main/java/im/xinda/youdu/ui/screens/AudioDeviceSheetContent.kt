/*
 * Composable sheet body that passes the meeting's audio devices to meetingAudioDeviceDialog. A
 * chosen device is forwarded to MeetingModel, and resume passes false to setSettingsSheetShown for
 * the held state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import im.xinda.youdu.sdk.item.MeetingAudioDeviceWrap
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.ui.widget.meetingAudioDeviceDialog

class AudioDeviceSheetContent(private val state: MutableState<Boolean>) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The device list is read from the shared MeetingModel instance on every recomposition, so
        // it reflects the current audioDevices value.
        val meeting = MeetingModel.instance
        val devices = meeting.audioDevices
        val chooseDevice = { item: MeetingAudioDeviceWrap ->
            meeting.onAudioDeviceSelected(item)
        }
        val resume = {
            val state1 = state
            val value = false
            setSettingsSheetShown(state1, value)
        }
        meetingAudioDeviceDialog(
            devices = devices,
            chooseDevice = chooseDevice,
            resume = resume,
        )
    }
}
