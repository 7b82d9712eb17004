/*
 * Dialog body that builds a MeetingDialog from the title string and a message formatted with
 * liveKitTitle(). It also passes a MeetingDialogContent that shares the same state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.R.string as StringRes

class ErrorDialogContent(private val state: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val state2 = state
        MeetingDialog(
            positive = stringResource(id = StringRes.meeting_dialog_title),
            negative = stringResource(StringRes.meeting_dialog_message_format, liveKitTitle()),
            positiveContent = MeetingDialogContent(state = state2),
        )
    }
}
