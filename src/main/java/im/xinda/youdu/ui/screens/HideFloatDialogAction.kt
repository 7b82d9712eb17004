/*
 * Function object that passes false to setFloatDialogShown for its state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

class HideFloatDialogAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setFloatDialogShown(state, false)
    }
}
