/*
 * Checks whether the user may use meetings before opening one. On creation, a coroutine asks the
 * meeting model for permission. If permission is granted, the meeting opens with this activity's
 * intent data and the activity finishes. If it is refused, the `message` state is set, which makes
 * the Compose content show a dialog. Closing that dialog clears the message and finishes the
 * activity.
 */
package im.xinda.youdu.ui.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.lifecycleScope
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.ui.widget.compose.MeetingDialog
import im.xinda.youdu.ui.widget.compose.confirm
import res.R
import kotlinx.coroutines.launch

class MeetingCheckPermissionActivity: AppCompatActivity() {

    private val meetingModel = MeetingModel.instance

    /**
     * Compose-observed state where null means no dialog. Assigning a string from the coroutine
     * triggers recomposition and shows the popup.
     */
    private var message by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // While `message` is null, nothing is drawn, so the screen stays blank until the
            // permission result arrives.
            message?.let {
                // Dismissing from outside the popup and pressing confirm both clear the message
                // and call `finish`, so the activity never stays open once the dialog goes away.
                Popup(onDismissRequest = { message = null; finish() }, properties = PopupProperties(focusable = true)) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        MeetingDialog(
                            modifier = Modifier.shadow(elevation = 10.dp, shape = RoundedCornerShape(7.dp)),
                            title = stringResource(R.string.meeting_dialog_title),
                            content = message ?: "",
                            bottomContent = {
                                confirm() { message = null; finish() }
                            }
                        )
                    }
                }
            }
        }

        lifecycleScope.launch {
            val response = meetingModel.checkPermission()
            val permission = response?.data
            val canUseMeetingValue = permission?.permission?.canUseMeeting
            // There are three outcomes: false shows the no-permission dialog, true opens the
            // meeting, and null finishes silently. Null covers a missing response, missing data or
            // a missing flag.
            if (canUseMeetingValue == false) {
                // 展示无权限提示
                message = getString(R.string.meeting_no_permission)
            }
            else if (permission?.permission?.canUseMeeting == true) {
                // Passes the data URI that started this activity straight through to the meeting
                // screen.
                AppNavigator.openMeeting(this@MeetingCheckPermissionActivity, intent.data)
                finish()
            } else {
                finish()
            }
        }
    }
}
