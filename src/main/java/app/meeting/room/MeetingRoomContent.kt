/*
 * Supplies a column-scoped composable that chooses the meeting body from a sharing flag: the
 * presentation layout or the padded split call layout.
 */
package app.meeting.room

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import im.xinda.youdu.sdk.model.MeetingModel

val instance: @Composable() ColumnScope.(Boolean) -> Unit = @Composable { isSharing ->
    // 若存在屏幕共享，则使用共享视图，否则使用和会议界面
    if (isSharing) {
        // MeetingModel is passed by its own name as the view model, so no instance is created
        // here.
        PresentationModeScreen(modifier = Modifier.fillMaxSize(), viewModel = MeetingModel)
    } else {
        VoIPSplitModeScreen(modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 15.dp))
    }
}
