/*
 * Hides the info dialog by passing false and state to setInfoDialogShown.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

class DismissInfoDialogAction (private val state:MutableState<Boolean>){
    operator fun invoke() {
        setInfoDialogShown(state,false)
    }
}
