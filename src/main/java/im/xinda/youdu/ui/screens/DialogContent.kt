/*
 * A composable that shows meetingDialog with the title string and a message formatted with
 * liveKitTitle(), with a CloseSheetContent built on the same state as its content.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import im.xinda.youdu.ui.widget.compose.meetingDialog
import im.xinda.youdu.R.string as StringRes

class DialogContent (private val state:MutableState<Boolean>){
    @Composable
    operator fun invoke() {

        meetingDialog(
            stringResource(StringRes.meeting_dialog_title),
            stringResource(StringRes.meeting_dialog_message, liveKitTitle()),
            content = CloseSheetContent(state)
        )

    }
}
