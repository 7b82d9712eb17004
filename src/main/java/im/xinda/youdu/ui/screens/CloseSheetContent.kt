/*
 * Sheet body that shows confirm. When its action runs, it passes false to setPermissionDialogShown
 * for the state this object was built with.
 */
package im.xinda.youdu.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import im.xinda.youdu.ui.widget.compose.confirm

class CloseSheetContent(private val state: MutableState<Boolean>) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        confirm(
            action = {
                val state2 = state
                val value = false
                setPermissionDialogShown(state2, value)
            },
        )
    }
}
