/*
 * Function object that passes false to setPermissionDialogShown for its state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

class HidePermissionDialogAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setPermissionDialogShown(state, false)
    }
}
