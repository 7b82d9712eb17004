/*
 * Dialog body that shows a MeetingDialog with the meeting dialog title and message strings. Its
 * confirm button row passes false to setFloatDialogShown for the held state when clicked.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.compose.confirm
import im.xinda.youdu.R.string as StringRes

class ConfirmDialogContent(private val state: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both strings are resolved through stringResource, so they follow the current
        // configuration.
        MeetingDialog(
            title = stringResource(id = StringRes.meeting_dialog_title),
            content = stringResource(id = StringRes.meeting_dialog_message),
            bottomContent = {
                confirm(
                    onConfirmClick = {
                        setFloatDialogShown(state, false)
                    },
                )
            },
        )
    }
}
