/*
 * Function object that passes false to setSettingsSheetShown for its state.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

class HideSettingsSheetAction(private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setSettingsSheetShown(state, false)
    }
}
