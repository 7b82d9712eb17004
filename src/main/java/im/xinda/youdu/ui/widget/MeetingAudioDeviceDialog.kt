/*
 * Renders the body of an audio-device picker for meetings. It shows a rounded white card with one
 * row per MeetingAudioDeviceWrap, then a separate rounded cancel box below it. Each row shows the
 * device's icon and name, and the selected device gets tinted styling and a trailing check image.
 * Tapping a row calls dismiss and then passes that item to onItemClick. The cancel box only calls
 * dismiss.
 */
package im.xinda.youdu.ui.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import im.xinda.youdu.sdk.item.MeetingAudioDeviceWrap

import im.xinda.youdu.R

import ui.clickAction

private val whiteColor = Color.White
private val blackColor = Color.Black

private val highLightColor: Color
    @Composable get() = colorResource(id = R.color.highlight)

@Composable
private fun Item(
    modifier: Modifier = Modifier,
    painter: Painter,
    name: String,
    selected: Boolean
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(51.dp)
            .padding(start = 16.dp, end = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painter,
            contentDescription = "",
            modifier = Modifier.size(18.dp),
            colorFilter = if (selected) {
                ColorFilter.tint(colorResource(id = R.color.selectedIcon))
            } else {
                ColorFilter.tint(Color.Black)
            },
        )
        Text(
            text = name,
            modifier = Modifier.padding(start = 8.dp),
            color = if (selected) highLightColor else blackColor
        )
        // A weighted spacer takes up all leftover row width, which pushes the selected mark
        // against the end padding while the icon and name stay at the start.
        Spacer(Modifier.weight(1f))
        if (selected) {
            Image(
                painter = painterResource(id = R.drawable.selected_mark),
                contentDescription = ""
            )
        }
    }
}

@Composable
fun MeetingAudioDeviceDialog(
    data: List<MeetingAudioDeviceWrap>,
    onItemClick: (MeetingAudioDeviceWrap) -> Unit,
    dismiss: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Clipping comes before the background, so the white fill and any row content are cut to
        // the 8dp rounded corners.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(whiteColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // withIndex supplies the position for the divider test, so three devices (lastIndex 2)
            // produce dividers after indices 0 and 1 only. An empty list leaves an empty card
            // above the cancel box.
            for ((index, item) in data.withIndex()) {
                Item(
                    modifier = Modifier.clickAction {
                        // The dialog is told to close first, and only then does the chosen item go
                        // to onItemClick.
                        dismiss()
                        onItemClick(item)
                    },
                    painter = painterResource(id = item.drawableId),
                    name = item.name,
                    selected = item.isSelected
                )
                // Divider between entries, not after the last one
                if (index != data.lastIndex) {
                    Spacer(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0xFFF2F2F2))
                    )
                }
            }
        }
        // This cancel box is a separate card spaced 12dp below the list, and tapping it calls
        // dismiss without reporting any item.
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .padding(top = 12.dp, bottom = 15.dp)
                .fillMaxWidth()
                .height(53.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(whiteColor)
                .clickAction(dismiss)
        ) {
            Text(
                text = stringResource(id = R.string.dismissText),
                color = blackColor
            )
        }
    }
}
