/*
 * Builds the meeting control bar. It sizes a modifier, wraps the mic, camera, settings and
 * participants actions as callbacks, and passes them with MeetingModel as state to
 * meetingRoomControls. The mic and camera callbacks check isRoomConnected when they fire and drop
 * the toggle if the room is not connected. The settings callback is stored once in the composer,
 * while the others are new objects on each recomposition. Opening participants launches
 * VoIPMembersActivity from the given context.
 */
package im.xinda.youdu.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.ui.activities.VoIPMembersActivity

private class MeetingRoomControls(
    private val context: Context,
    private val settingsSheetShown: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(roomScope: ColumnScope, composer: Composer, i: Int) {
        // Skips recomposition when nothing changed and the composer allows it.
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -448534924,
                    i,
                    -1,
                    "im.xinda.youdu.ui.screens.VoIPLiveKitScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (VoIPLiveKitScreen.kt:284)",
                )
            }
            // Padding comes before the size, so 52 dp is the inner height. With the 16 dp bottom
            // padding the bar takes 68 dp, and the full width is reduced by 30 dp of side padding.
            val modifier = Modifier
                .padding(horizontal = 15.dp)
                .padding(bottom = 16.dp)
                .fillMaxWidth()
                .height(52.dp)
            // Both handlers are rebuilt each recomposition. They read connection state only when
            // invoked, not when built.
            val onMicEnabledChanged = MicToggleHandler(context)
            val onCameraEnabledChanged = CameraToggleHandler(context)
            // Remembered once for the whole composition.
            composer.startReplaceGroup(-1137130248)
            var remembered = composer.rememberedValue()
            // Stored on first composition only, so the action keeps the settingsSheetShown object
            // seen then and is reused without a changed() check.
            if (remembered == Composer.Empty) {
                remembered = ShowMeetingStateAction(settingsSheetShown)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpenMeetingState = remembered as () -> Unit
            composer.endReplaceGroup()
            meetingRoomControls(
                modifier = modifier,
                state = MeetingModel,
                onMicEnabledChanged = onMicEnabledChanged,
                onCameraEnabledChanged = onCameraEnabledChanged,
                onOpenMeetingState = onOpenMeetingState,
                onOpenParticipants = OpenMembersAction(context),
                composer = composer,
                changed = 24646,
                changed1 = 0,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    private class MicToggleHandler(
        private val context: Context,
    ) : Function1<Boolean, Unit> {
        override fun invoke(enabled: Boolean) {
            // Toggling to true while connected calls setMicrophoneEnabled(true). While not
            // connected the request is dropped and nothing retries it.
            if (isRoomConnected(context)) {
                MeetingModel.setMicrophoneEnabled(enabled)
            }
        }
    }

    private class CameraToggleHandler(
        private val context: Context,
    ) : Function1<Boolean, Unit> {
        override fun invoke(enabled: Boolean) {
            // Forwards the same Boolean unchanged to MeetingModel.setMuted, and only when the room
            // is connected.
            if (isRoomConnected(context)) {
                MeetingModel.setMuted(enabled)
            }
        }
    }

    private class ShowMeetingStateAction(
        private val settingsSheetShown: MutableState<Boolean>,
    ) : Function0<Unit> {
        override fun invoke() {
            // Opens the settings sheet by passing true to setSettingsSheetShown.
            setSettingsSheetShown(settingsSheetShown, true)
        }
    }

    private class OpenMembersAction(
        private val context: Context,
    ) : Function0<Unit> {
        override fun invoke() {
            // Starts VoIPMembersActivity with a plain explicit Intent from whatever Context was
            // given.
            context.startActivity(Intent(context, VoIPMembersActivity::class.java))
        }
    }
}
