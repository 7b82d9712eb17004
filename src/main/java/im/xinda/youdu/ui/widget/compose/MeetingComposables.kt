/*
 * Compose widgets for meeting screens: two rounded buttons with an icon above a one-line label,
 * and an underlined, centred, single-line input with an optional label, a hint and focus on first
 * composition. The String overload of MeetingText keeps a TextFieldValue in remembered state and
 * hands it to the TextFieldValue overload, passing only the text back to the caller.
 * MeetingTextField and MeetingTextInput put a MeetingText in a Column with an optional red error
 * line under it.
 */
package im.xinda.youdu.ui.widget.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.xinda.youdu.sdk.utils.ViewUtils
import androidx.compose.foundation.clickable
import im.xinda.youdu.R.color as ColorRes

/**
 * Clip comes before background and clickable, so both the fill and the press ripple take the 4dp
 * rounded corners. From top to bottom the layout is 6dp of space, an 18dp icon, 4dp of space, a
 * 13sp label and 6dp of space.
 */
@Composable
fun MeetingButton(
    modifier: Modifier = Modifier,
    text: String,
    icon: Painter,
    filter: ColorFilter? = null,
    onclick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(colorResource(ColorRes.buttonBackground))
            .clickable(onClick = onclick)
    ) {
        Spacer(modifier = Modifier.height(6.dp))
        // The icon is sized to 18dp, and a null filter leaves the painter's own colours.
        Image(
            painter = icon,
            contentDescription = "",
            colorFilter = filter,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.height(4.dp))
        // A long label is cut to one line and ends with an ellipsis, with 4dp of padding on each
        // side.
        Text(
            text = text,
            fontSize = 13.sp,
            modifier = Modifier.padding(horizontal = 4.dp),
            lineHeight = 15.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(6.dp))
    }
}

/**
 * Same layout as MeetingButton, but with a 22dp icon and an 11sp label. The label has no side
 * padding and no ellipsis, so a long label is clipped at the edge.
 */
@Composable
fun MeetingButtonInRoom(
    modifier: Modifier = Modifier,
    text: String,
    icon: Painter,
    filter: ColorFilter? = null,
    onclick: () -> Unit
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(colorResource(ColorRes.buttonBackground))
            .clickable(onClick = onclick)
    ) {
        Spacer(modifier = Modifier.height(6.dp))
        Image(
            painter = icon,
            contentDescription = "",
            colorFilter = filter,
            modifier = Modifier.size(22.dp)
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = text,
            fontSize = 11.sp,
            lineHeight = 13.sp,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(6.dp))
    }
}

/**
 * Core input: a column whose bottom edge has a 1dp line, with a 14dp label row and a hint drawn
 * behind a centred BasicTextField. State is owned by the caller through text and onTextChange.
 */
@Composable
internal fun MeetingText(
    modifier: Modifier = Modifier,
    text: TextFieldValue,
    onTextChange: (TextFieldValue) -> Unit,
    hintText: String,
    label: String? = null,
    color: Color = Color(0xFFE3E3E3),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    autoFocus: Boolean = true
) {
    // Colours both the label and the underline when a label is given.
    val lightGreen = colorResource(ColorRes.inputColor)
    val focusRequester = remember { FocusRequester() }

    // Keyed on Unit, so it runs once when the field enters composition. Changing autoFocus later
    // never moves focus. It runs after composition, when the focusRequester modifier is already
    // attached.
    LaunchedEffect(Unit) {
        if (autoFocus) {
            focusRequester.requestFocus()
        }
    }

    // The padding comes after drawBehind, so the line is drawn at the outer bottom edge. That
    // leaves 8dp between the text and the line.
    val bottomLinePadding = 8.dp

    // The minimum width keeps the underline at least 111dp long, even when the text and hint are
    // short.
    Column(
        modifier = modifier
            .widthIn(min = 111.dp)
            .drawBehind {
                // 绘制底部边框
                drawLine(
                    color = if (label == null) color else lightGreen,
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = ViewUtils.dpToPx(1)
                )
            }
            .padding(bottom = bottomLinePadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The underline is grey (color) without a label and lightGreen with one.
        if (label != null) {
            Text(
                text = label,
                modifier = Modifier.height(14.dp),
                fontSize = 11.sp,
                color = lightGreen,
                lineHeight = 14.sp
            )
        } else {
            // The placeholder has the same 14dp height, so the field sits at the same height with
            // or without a label.
            Spacer(modifier = Modifier.height(14.dp))
        }
        Spacer(modifier = Modifier.height(4.dp))

        Box(
            contentAlignment = Alignment.Center
        ) {
            // The hint is stacked under the field in the centred Box and shows only while the text
            // is empty. The field on top still receives taps.
            if (text.text.isEmpty()) {
                Text(
                    text = hintText,
                    fontSize = 17.sp,
                    color = Color(0xFFA0A0A0),
                    lineHeight = 19.sp
                )
            }
            BasicTextField(
                value = text,
                onValueChange = onTextChange,
                modifier = Modifier
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    fontSize = 17.sp,
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                    lineHeight = 19.sp
                ),
                keyboardOptions = keyboardOptions,
                singleLine = true
            )
        }
    }
}

@Composable
internal fun MeetingText(
    modifier: Modifier = Modifier,
    text: String,
    onTextChange: (String) -> Unit,
    hintText: String,
    label: String? = null,
    color: Color = Color(0xFFE3E3E3),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    autoFocus: Boolean = true
) {
    // Keeps the field's last value so its selection and composition survive while the text
    // matches. A text set from outside rebuilds the value with the cursor at the end. For
    // "abc" the selection is TextRange(3).
    val state = remember { mutableStateOf(TextFieldValue(text, selection = TextRange(text.length))) }
    // The remembered state is not overwritten here. It changes only on the next edit, and this
    // comparison then stops using a value whose text no longer matches.
    val value =
        if (state.value.text == text) state.value else TextFieldValue(text, selection = TextRange(text.length))
    // Keeps the same wrapper across recompositions until onTextChange changes. The field's value
    // is stored here and only the text is forwarded.
    val onValueChange = remember(onTextChange) {
        { v: TextFieldValue ->
            state.value = v
            // The state is stored before the text is forwarded. If the caller accepts the text as
            // is, the stored selection is reused. If the caller changes or rejects it, the value
            // is rebuilt with the cursor at the end.
            onTextChange(v.text)
        }
    }
    // The arguments are typed as TextFieldValue, so this calls the core overload, not itself.
    MeetingText(
        text = value,
        modifier = modifier,
        onTextChange = onValueChange,
        hintText = hintText,
        label = label,
        color = color,
        keyboardOptions = keyboardOptions,
        autoFocus = autoFocus
    )
}

/** The meeting number field: [MeetingText] with the error line under it. */
@Composable
fun MeetingTextField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    hintText: String,
    errorMessage: String?,
    keyboardOptions: KeyboardOptions,
    isHintVisible: Boolean
) {
    Column {
        // When isHintVisible is false the hint is blank. With no label the underline stays grey,
        // and the error line shows whenever errorMessage is not null.
        MeetingText(text = value, onTextChange = onValueChange, hintText = if (isHintVisible) hintText else "", keyboardOptions = keyboardOptions)
        if (errorMessage != null) Text(text = errorMessage, color = Color.Red, fontSize = 12.sp)
    }
}

/** A labelled meeting input: [MeetingText] with the error line under it. */
@Composable
fun MeetingTextInput(value: String, label: String, onValueChange: (String) -> Unit, errorMessage: String?, isError: Boolean) {
    Column {
        // An empty label becomes null, which gives a 14dp spacer and a grey underline in place of
        // a label row. The error line needs both isError and a message.
        MeetingText(text = value, onTextChange = onValueChange, hintText = "", label = label.ifEmpty { null })
        if (isError && errorMessage != null) Text(text = errorMessage, color = Color.Red, fontSize = 12.sp)
    }
}
