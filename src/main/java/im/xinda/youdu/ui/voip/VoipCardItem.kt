/*
 * Draws a lazily composed horizontal row with one blue rounded square per list entry; the entries'
 * values are never shown.
 */
package im.xinda.youdu.ui.voip

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun VoipCardLazyRow(items: List<Int>) {
    LazyRow {
        items(items = items) {
            // Each square is 43.4 dp across with 4 dp corners; clipping before the background
            // keeps the blue inside the rounded shape.
            Spacer(modifier = Modifier
                .size(43.4.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(color = Color.Blue))
        }
    }
}
