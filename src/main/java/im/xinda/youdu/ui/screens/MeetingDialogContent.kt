/*
 * Renders a confirm-only dialog body with null content and a single onConfirm action. Confirming
 * passes false to setInfoDialogShown for the infoDialogShown flag. That is the same flag
 * CollectDisconnectLambda sets to true on a SERVER_SHUTDOWN disconnect, so this dialog is how that
 * flag gets cleared. The action is created once and then reused from the composer.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import im.xinda.youdu.ui.widget.compose.confirm

class MeetingDialogContent(
    private val infoDialogShown: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(dialogScope: ColumnScope, composer: Composer, i: Int) {
        // Skips recomposition when nothing changed and the composer allows it.
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    181469344,
                    i,
                    -1,
                    "im.xinda.youdu.ui.screens.VoIPLiveKitScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (VoIPLiveKitScreen.kt:367)",
                )
            }
            // Remembered once for the whole composition.
            composer.startReplaceGroup(-278925559)
            var remembered = composer.rememberedValue()
            // There is no changed() check, unlike LeavingDialogContent. The action stored on first
            // composition keeps the infoDialogShown object it saw then, even if a different state
            // object is passed later.
            if (remembered == Composer.Empty) {
                remembered = HideLeaveStateAction(infoDialogShown)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onConfirm = remembered as () -> Unit
            composer.endReplaceGroup()
            // The content is null, so only the confirm action is supplied to the shared confirm
            // widget.
            confirm(
                content = null,
                onConfirm = onConfirm,
                composer = composer,
                changed = 48,
                changed1 = 1,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    private class HideLeaveStateAction(
        private val infoDialogShown: MutableState<Boolean>,
    ) : Function0<Unit> {
        override fun invoke() {
            setInfoDialogShown(infoDialogShown, false)
        }
    }
}
