/*
 * Renders the body of the leave-meeting dialog. It reads the message and button text from string
 * resources, then passes cancelAndConfirmAndAlert a null first argument, the two strings,
 * onDismiss and two actions, in that order. LeaveMeetingAction is rebuilt on every composition.
 * ConfirmLeaveAction is kept in the composer and replaced only when onDismiss changes. Both
 * actions end by calling onDismiss, so either choice closes the dialog.
 */
package im.xinda.youdu.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.ui.activities.MeetingLeaveAndSetHostActivity
import im.xinda.youdu.ui.widget.compose.cancelAndConfirmAndAlert
import im.xinda.youdu.R.string as StringRes

private class LeavingDialogContent(
    private val onDismiss: () -> Unit,
    private val context: Context,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(dialogScope: ColumnScope, composer: Composer, i: Int) {
        // Skips recomposition when nothing changed and the composer allows it.
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // traceEventStart and the traceEventEnd at the bottom both run only while tracing is
            // on, so they stay paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -378160075,
                    i,
                    -1,
                    "im.xinda.youdu.ui.screens.LeavingDialog.<anonymous>.<anonymous> (VoIPLiveKitScreen.kt:534)",
                )
            }
            val content = stringResource(StringRes.leave_dialog_content, composer, 0)
            val btn1Str = stringResource(StringRes.leave_dialog_button, composer, 0)
            // A new instance on every recomposition, so it always captures the current context and
            // onDismiss.
            val onConfirm = LeaveMeetingAction(context, onDismiss)
            // Remembered per onDismiss instance.
            composer.startReplaceGroup(398915553)
            val changed = composer.changed(onDismiss)
            var remembered = composer.rememberedValue()
            // A new ConfirmLeaveAction is stored on the first composition, or when onDismiss is a
            // different object than last time. This keeps it from calling an old onDismiss.
            if (changed || remembered == Composer.Empty) {
                remembered = ConfirmLeaveAction(onDismiss)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onBtn1 = remembered as () -> Unit
            // Closes the group opened above; the start and end calls must stay paired in the same
            // order on every composition.
            composer.endReplaceGroup()
            cancelAndConfirmAndAlert(
                null,
                content,
                btn1Str,
                onDismiss,
                onConfirm,
                onBtn1,
                composer,
                0,
                1,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    private class LeaveMeetingAction(
        private val context: Context,
        private val onDismiss: () -> Unit,
    ) : Function0<Unit> {
        override fun invoke() {
            // With two participants in participantsFlow, MeetingLeaveAndSetHostActivity is
            // started. With one or none, applyAudioRoute runs instead. onDismiss runs in both
            // branches, after the other step.
            if (MeetingModel.participantsFlow.value.size > 1) {
                context.startActivity(
                    Intent(context, MeetingLeaveAndSetHostActivity::class.java),
                )
                onDismiss()
            } else {
                MeetingModel.applyAudioRoute()
                onDismiss()
            }
        }
    }

    private class ConfirmLeaveAction(
        private val onDismiss: () -> Unit,
    ) : Function0<Unit> {
        /**
         * Calls MeetingModel.notifyMeetingStarted, then dismisses the dialog.
         */
        override fun invoke() {
            MeetingModel.notifyMeetingStarted()
            onDismiss()
        }
    }
}
