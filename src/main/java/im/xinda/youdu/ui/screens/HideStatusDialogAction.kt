/*
 * Function object that passes false to setStatusDialogShown for its state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

class HideStatusDialogAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setStatusDialogShown(state, false)
    }
}
