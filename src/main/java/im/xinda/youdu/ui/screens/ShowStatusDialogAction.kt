/*
 * Callback that passes true to setStatusDialogShown for the held statusDialogShown state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

private class ShowStatusDialogAction(
    private val statusDialogShown: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setStatusDialogShown(statusDialogShown, true)
    }
}
