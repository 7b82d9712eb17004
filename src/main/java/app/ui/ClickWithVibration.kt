package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import im.xinda.youdu.sdk.utils.DisplayUtils

/**
 * Makes the element clickable; each click gives a short vibration before the action runs.
 */
fun Modifier.clickWithVibration(onClick: () -> Unit): Modifier = clickable {
    DisplayUtils.vibrate(30)
    onClick()
}
