/*
 * Dialog content that centres a RequestFloatWindowPermissionDialog inside the given BoxScope and
 * handles its two outcomes. Exit applies the meeting audio route and finishes the hosting
 * activity. Confirm opens overlay settings through the supplied launcher, then passes false to
 * setExitDialogShown.
 */
package im.xinda.youdu.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import im.xinda.youdu.sdk.model.MeetingModel

class LeaveDialogContent(
    private val scope: BoxScope,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val state: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Modifier.align is only available inside a BoxScope, so the modifier is built within the
        // stored scope.
        val alignModifier = with(scope) {
            Modifier.align(Alignment.Center)
        }
        RequestFloatWindowPermissionDialog(
            modifier = alignModifier,
            onExit = {
                MeetingModel.instance.applyAudioRoute()
                val activity = context as? Activity
                if (activity != null) {
                    // This step runs only when the context is an Activity. For any other context,
                    // exit only applies the audio route.
                    activity.finish()
                }
            },
            onConfirm = {
                openOverlaySettings(
                    context = context,
                    permissionLauncher = launcher,
                )
                setExitDialogShown(state, false)
            },
        )
    }
}
