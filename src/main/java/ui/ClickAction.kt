package ui

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/**
 * Makes the element clickable; the voip page's buttons and arrow run their action through it.
 */
fun Modifier.clickAction(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
