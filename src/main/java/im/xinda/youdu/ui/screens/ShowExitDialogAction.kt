/*
 * Callback that passes true to setExitDialogShown for the held exitDialogShown state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

private class ShowExitDialogAction(
    private val exitDialogShown: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        setExitDialogShown(exitDialogShown, true)
    }
}
