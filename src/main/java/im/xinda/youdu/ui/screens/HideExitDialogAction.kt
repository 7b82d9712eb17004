/*
 * Function object that passes false to setExitDialogShown for its state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

class HideExitDialogAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setExitDialogShown(state, false)
    }
}
