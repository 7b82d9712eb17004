/*
 * Builds the parts of small white dialog cards in Jetpack Compose. MeetingDialog stacks a bold
 * title, centred body text, an optional thin rule and a caller-supplied bottom slot. The button
 * rows here (two buttons, three buttons, or one) are shaped to fill that slot. Each button is a
 * Box passed the caller's lambda through the imported clickAction, so dismissing the dialog and
 * changing state stay with the caller. voIPAlarmDialog is a wider, self-contained card with fixed
 * cancel and confirm labels.
 */
package im.xinda.youdu.ui.widget.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.clickAction as clickable
import res.R

/**
 * Splits a 51 dp row into cancel on the left and confirm on the right; the default labels come
 * from string resources read during composition.
 */
@Composable
fun cancelAndConfirm(
    confirmText: String = stringResource(R.string.s_confirm),
    cancelText: String = stringResource(R.string.s_cancel),
    onConfirm : () -> Unit,
    onCancel: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(51.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ){
        // weight is a RowScope modifier, so this Box must stay directly inside the Row; equal
        // weights of 1 give each button half of the width left after the 1 dp Divider.
        Box(modifier = Modifier.weight(1f).clickable(onCancel), contentAlignment = Alignment.Center){
            Text(text = cancelText, color = colorResource(R.color.color_0091FF), fontSize = 15.sp)
        }
        // The Divider is 22 dp tall inside a 51 dp row, and CenterVertically leaves an even gap
        // above and below it.
        Divider()
        Box(modifier = Modifier.weight(1f).clickable(onConfirm), contentAlignment = Alignment.Center) {
            Text(
                text = confirmText,
                color = colorResource(R.color.color_orange100),
                fontSize = 15.sp
            )
        }

    }
}

/**
 * The weights are 0.5, 1 and 1, so cancel gets one fifth of the free width and the other two get
 * two fifths each; in the 249 dp MeetingDialog that is 247 dp after the two dividers, giving 49.4,
 * 98.8 and 98.8 dp.
 */
@Composable
fun cancelAndConfirmAndAlert(
    cancelText: String = stringResource(R.string.s_cancel),
    confirmText: String,
    alertText: String,
    onCancelClick: () -> Unit, onConfirmClick: () -> Unit, onAlertClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(51.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ){
        Box(modifier = Modifier.weight(0.5f).clickable(onCancelClick), contentAlignment = Alignment.Center){
            Text(text = cancelText, color = colorResource(R.color.color_0091FF), fontSize = 15.sp)
        }
        Divider()
        Box(modifier = Modifier.weight(1f).clickable(onConfirmClick), contentAlignment = Alignment.Center) {
            Text(
                text = confirmText,
                color = colorResource(R.color.color_orange100),
                fontSize = 15.sp
            )
        }
        Divider()
        // The third action uses its own red colour resource to set it apart from confirm.
        Box(modifier = Modifier.weight(1f).clickable(onAlertClick), contentAlignment = Alignment.Center) {
            Text(text = alertText, color = colorResource(R.color.color_fa3838), fontSize = 15.sp)
        }

    }
}

/**
 * A single full-width 51 dp button whose default label comes from a different string resource than
 * cancelAndConfirm's default.
 */
@Composable
fun confirm(
    text: String = stringResource(R.string.s_confirm_en),
    onConfirmClick: () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth().height(51.dp).clickable(onConfirmClick), contentAlignment = Alignment.Center) {
        Text(text = text, color = colorResource(R.color.color_orange100), fontSize = 15.sp)
    }
}

/**
 * A 1 by 22 dp grey bar; it is private, so only the button rows in this file use it.
 */
@Composable
private fun Divider() {
    Spacer(Modifier.size(width = 1.dp, height = 22.dp).background(
        colorResource(R.color.color_c8c7cc)))
}

/**
 * The card is a fixed 249 dp wide; the caller's modifier comes first in the chain, so anything it
 * adds is applied before the width, clip and background.
 */
@Composable
fun MeetingDialog(
    modifier : Modifier = Modifier,
    title: String,
    content: String,
    showDivider: Boolean = true,
    bottomContent: @Composable ColumnScope.() -> Unit
) {

    // Clipping comes before the background, so the white fill takes the 7 dp rounded corners; the
    // other order would paint square corners.
    Column(
        modifier = modifier.width(249.dp)
            .clip(RoundedCornerShape(7.dp)).background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title has 22 dp of space above and 15 dp at the sides but none below, because the
        // body text's 15 dp padding on all sides provides the gap.
        Text(text = title, modifier = Modifier.padding(top = 22.dp).padding(horizontal = 15.dp),
             color = colorResource(R.color.color_323233), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(
            text = content,
            modifier = Modifier.padding(15.dp),
            color = colorResource(R.color.color_646466),
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        // When this is false, the bottom slot sits directly under the body text.
        if (showDivider) {
            Spacer(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(colorResource(R.color.color_c8c7cc)))
        }
        // The slot runs in ColumnScope, so the caller can use Column modifiers, and its children
        // are centred horizontally by this Column's alignment.
        bottomContent()
    }

}

@Composable
fun voIPAlarmDialog(content: String, onCancel: () -> Unit, onConfirm: () -> Unit){
    Column(
        modifier = Modifier
            .width(306.dp)
            .clip(RoundedCornerShape(8.3.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The message is centred in a band of fixed 74.4 dp height, so the card's height does not
        // depend on the message.
        Box(modifier = Modifier.height((74.4).dp).fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(
                text = content,
                color = Color.Black,
                fontSize = (16.5).sp,
            )
        }
        // 0x1A000000 is black with an alpha of 0x1A, about 10 percent opacity.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(Color(0x1A000000))
        )
        Row(modifier = Modifier
            .fillMaxWidth()
            .height((49.6).dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top){
            // fillMaxHeight makes the whole 49.6 dp row height respond to taps; the rows above
            // only size their boxes to the text.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(onCancel),
                contentAlignment = Alignment.Center
            ) {
                Text(text = stringResource(R.string.s_cancel), color = Color.Black, fontSize = (16.5).sp)
            }
            // A full-height 1 dp line between the two halves, drawn in the same translucent colour
            // as the horizontal rule.
            Spacer(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(Color(0x1A000000))
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clickable(onConfirm),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.s_confirm),
                    color = Color(0xFFFF1A1A),
                    fontSize = (16.5).sp
                )
            }
        }

    }
}
