/*
 * Compose dialogs for an Android activity: a phone-binding form, a loading card, a confirm dialog
 * and a blacklist notice. There is also a host function that puts any of them in a per-activity
 * ComposeView. showBindMobileDialog and showBlacklistDialog both go through showDialogUI, which
 * declines when the activity already has such a view, fades the content in, and returns a closer
 * that fades it out and then detaches the view. MobileBindingDialog keeps all its state in
 * remembered values: phone, code, error text and countdown start. A single sendLoading flag is
 * shared by the request-code and bind actions and also drives the loading overlay.
 */
package im.xinda.youdu.ui.widget.compose

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.xinda.youdu.sdk.model.BlacklistManager
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.noRippleClickable
import app.chat.view.AppNavigator
import res.R

/**
 * Phone-binding form. onRequestCode gets the phone text and returns null or empty on success, or a
 * message to show under the code field. onBindClick gets the code, the phone and a domain
 * argument. Both callbacks run in the composition's coroutine scope, so they are cancelled if the
 * dialog leaves composition.
 */
@Composable
fun MobileBindingDialog(
    onRequestCode: suspend (phone: String) -> String?,
    onBindClick: suspend (code: String, phone: String, domain: String) -> Unit
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Destructured state: code is the current value and onCodeChange is its setter, passed
    // straight to the code field. Unlike editing the phone, typing a code does not clear
    // errorText.
    val (code, onCodeChange) = remember { mutableStateOf("") }
    val focusCode = remember { FocusRequester() }
    var errorText by remember { mutableStateOf("") }
    // Remembered so the same transformation instance is kept across recompositions. It only
    // affects how the phone is displayed; the phone state holds the typed characters.
    val phoneTransformation = remember { PhoneNumberTransformation() }
    var phone by remember { mutableStateOf("") }
    // Editing the phone clears any error left by an earlier code request.
    val onPhoneChange: (String) -> Unit = {
        phone = it
        errorText = ""
    }
    val focusPhone = remember { FocusRequester() }
    val focusKeyboard = LocalSoftwareKeyboardController.current

    // Rebuilt on every recomposition. The two clickable spans open the terms page and the privacy
    // page, using the composition's context.
    val content = buildAnnotatedString {
        append(stringResource(R.string.bind_dialog_u15))
        withLink(
            link = LinkAnnotation.Clickable(
                tag = "ttos",
                styles = TextLinkStyles(style = SpanStyle(color = Color(0xFF0080FF))),
                linkInteractionListener = {
                    BlacklistManager.refreshing.set(true)
                    AppNavigator.showTermsOfService(context)
                }
            )
        ) {
            append(stringResource(R.string.bind_dialog_u16))
        }
        append(stringResource(R.string.bind_dialog_u17))
        withLink(
            link = LinkAnnotation.Clickable(
                tag = "tpp",
                styles = TextLinkStyles(style = SpanStyle(color = Color(0xFF0080FF))),
                linkInteractionListener = {
                    BlacklistManager.refreshing.set(true)
                    AppNavigator.showPrivacyPolicy(context)
                }
            )
        ) {
            append(stringResource(R.string.bind_dialog_u18))
        }
    }

    // -1 means no code has been sent yet. With it, the loop test -1 + 60000 > now is false, so
    // dynamicSeconds stays 0 and the send label is shown.
    var sendTimeMillis by remember { mutableStateOf(-1L) }
    var dynamicSeconds by remember { mutableStateOf(0) }
    var sendLoading by remember { mutableStateOf(false) }
    // 发送验证码后 60 秒倒计时
    LaunchedEffect(key1 = sendTimeMillis) {
        // The effect restarts whenever sendTimeMillis changes. Example: a code was sent at T and
        // now is T+2500, so (2500/1000) = 2 and 58s is shown. The last pass near T+59xxx shows 1s;
        // then the loop exits and resets to 0, which re-enables sending.
        while (sendTimeMillis + 60 * 1000 > System.currentTimeMillis()) {
            dynamicSeconds =
                60 - ((System.currentTimeMillis() - sendTimeMillis) / 1000).toInt()
            delay(1000L)
        }
        dynamicSeconds = 0
    }

    // Layers from bottom to top: the header image, the form column, and the centred loading
    // overlay.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.27.dp))
            .background(color = Color(0xFFF7FAFC))
            .width(322.56.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            modifier = Modifier.width(322.56.dp),
            painter = painterResource(id = R.drawable.bg_bind_signal),
            contentDescription = "",
            contentScale = ContentScale.FillBounds
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 22.74.dp)
            ) {
                Spacer(modifier = Modifier.height(49.62.dp))
                Text(
                    text = stringResource(R.string.bind_dialog_u11),
                    color = Color(0xFF666666),
                    fontSize = 14.47.sp,
                    lineHeight = 20.68.sp
                )
                Text(
                    text = stringResource(R.string.bind_dialog_u12),
                    modifier = Modifier.padding(top = 8.27.dp, bottom = 14.3.dp),
                    color = Color(0xFF666666),
                    fontSize = 14.47.sp,
                    lineHeight = 20.68.sp
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color.White)
                    .padding(horizontal = 22.74.dp)
            ) {
                Text(
                    text = stringResource(R.string.bind_dialog_u8),
                    modifier = Modifier.padding(
                        top = 12.5.dp,
                        bottom = 10.34.dp
                    ),
                    color = Color(0xFF666666),
                    fontSize = 14.47.sp
                )

                // 电话
                Box(
                    modifier = Modifier
                        .height(45.59.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.27.dp))
                        .background(color = Color(0xFFF7F7F7))
                        .border(0.73.dp, Color(0xFFE4E5E5), RoundedCornerShape(8.27.dp))
                        .padding(horizontal = 14.47.dp)
                        .noRippleClickable {
                            // The text field has no width modifier, so the whole box is made
                            // tappable to focus it and raise the soft keyboard. The keyboard
                            // controller may be null, hence the safe call.
                            focusPhone.requestFocus()
                            focusKeyboard?.show()
                        },
                    contentAlignment = Alignment.CenterStart
                ) {
                    BasicTextField(
                        value = phone,
                        onValueChange = onPhoneChange,
                        modifier = Modifier.focusRequester(focusPhone),
                        textStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 15.51.sp
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        visualTransformation = phoneTransformation
                    )
                }

                // 验证码
                Text(
                    text = stringResource(R.string.bind_dialog_u01),
                    modifier = Modifier.padding(top = 16.5.dp, bottom = 10.34.dp),
                    color = Color(0xFF666666),
                    fontSize = 14.47.sp,
                )
                Row(
                    modifier = Modifier
                        .height(45.59.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.27.dp))
                        .background(color = Color(0xFFF7F7F7))
                        .border(0.73.dp, Color(0xFFE4E5E5), RoundedCornerShape(8.27.dp))
                        .padding(horizontal = 14.47.dp)
                        .noRippleClickable {
                            // Tapping anywhere in the row focuses the code field. Unlike the phone
                            // box, this does not call the keyboard controller.
                            focusCode.requestFocus()
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BasicTextField(
                        value = code,
                        onValueChange = onCodeChange,
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(focusCode),
                        textStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 15.51.sp,
                        ),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    // Given an explicit 1dp width and a fixed height, so it acts as a vertical
                    // separator between the field and the send label.
                    Divider(
                        modifier = Modifier
                            .width(1.dp)
                            .height(22.74.dp)
                            .background(color = Color(0xFFDDDDDD))
                    )
                    // While the countdown runs, this shows the remaining seconds in grey;
                    // otherwise it shows the send label in blue.
                    Text(
                        text = if (dynamicSeconds > 0) "${dynamicSeconds}s" else stringResource(R.string.bind_dialog_u06),
                        color = Color(if (dynamicSeconds > 0) 0xFF666666 else 0xFF0080FF),
                        fontSize = 15.51.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(start = 11.37.dp)
                            .sizeIn(minWidth = 77.54.dp)
                            .noRippleClickable {
                                // This check runs before any coroutine starts and rejects taps
                                // while a request or bind is in flight. The countdown check inside
                                // the coroutine blocks a resend within 60 seconds.
                                if (sendLoading) return@noRippleClickable
                                scope.launch {
                                    if (dynamicSeconds > 0) return@launch
                                    sendLoading = true
                                    // The phone is passed as typed, even when empty; any
                                    // validation is left to onRequestCode.
                                    val error = onRequestCode(phone)
                                    sendLoading = false
                                    // Null or "" counts as success: the error clears and setting
                                    // sendTimeMillis restarts the countdown effect. Any other
                                    // string is shown as the error and the countdown is not
                                    // started, so the user can retry at once.
                                    if (error.isNullOrEmpty()) {
                                        errorText = ""
                                        sendTimeMillis = System.currentTimeMillis()
                                    } else {
                                        errorText = error
                                    }
                                }
                            }
                    )
                }

                // 错误提示
                Text(
                    text = errorText,
                    modifier = Modifier
                        .padding(vertical = 8.27.dp)
                        .height(23.78.dp),
                    color = Color(0xFFFF1919)
                )

                // 绑定按钮
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(45.49.dp)
                        .clip(RoundedCornerShape(6.2.dp))
                        .background(color = Color(0xFF0080FF))
                        .noRippleClickable {
                            // Both fields are checked for emptiness only; a phone of spaces passes
                            // this check.
                            if (code.isEmpty() || phone.isEmpty()) {
                                ToastHelper.showResourceToast(R.string.bind_dialog_u07)
                                return@noRippleClickable
                            }
                            // Ignores taps while a request or bind is in flight.
                            if (sendLoading) return@noRippleClickable
                            // Set before launching, so a second tap arriving before the coroutine
                            // runs is already rejected by the check above.
                            sendLoading = true
                            scope.launch {
                                // The domain argument is always an empty string from this form.
                                onBindClick(code, phone, "")
                                sendLoading = false
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(R.string.b_tip_button),
                        color = Color.White,
                        fontSize = 17.58.sp
                    )
                }

                Spacer(modifier = Modifier.height(20.68.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.68.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The annotated string built above, with its two clickable spans.
                    Text(
                        text = content,
                        color = Color(0xFF999999),
                        fontSize = 13.44.sp,
                    )
                }
            }
        }
        // Follows sendLoading, so the spinner appears during both code requests and bind calls.
        AnimatedVisibility(
            visible = sendLoading,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            LoadingDialogUI()
        }
    }
}

/**
 * Returns showDialogUI's closer, or null if the activity already hosts a compose dialog. The
 * caller must keep the closer to dismiss the form.
 */
fun showBindMobileDialog(
    activity: Activity,
    onRequestCode: suspend (phone: String) -> String?,
    onBindClick: suspend (code: String, phone: String, domain: String) -> Unit
): (() -> Unit)? {
    val finishFun = showDialogUI(activity) {
        MobileBindingDialog(onRequestCode, onBindClick)
    }
    return finishFun
}

/**
 * The closer from showDialogUI is not returned here. onConfirm is passed unchanged to the dialog's
 * OK button.
 */
fun showBlacklistDialog(
    activity: Activity,
    title: String,
    content: String,
    onConfirm: () -> Unit
) {
    showDialogUI(activity) {
        BlackListDialog(title, content, onConfirm)
    }
}

/**
 * Allows one dialog per activity: it returns null when findComposeView already finds a view.
 * getOrCreateComposeView may yield null; then no content is set, but a closer is still returned.
 */
fun showDialogUI(
    activity: Activity,
    content: @Composable BoxScope.() -> Unit
): (() -> Unit)? {
    if (ActivityComposeViews.findComposeView(activity) != null) {
        return null
    }
    val composeView = ActivityComposeViews.getOrCreateComposeView(activity)
    // Starts false and is flipped to true by a LaunchedEffect after the first composition.
    // AnimatedVisibility therefore sees a change from false to true and plays fadeIn; starting at
    // true would show the content without the fade.
    var visible by mutableStateOf(false)
    // finished and shown are plain locals captured by both the content lambdas and the returned
    // closer. They are not Compose state, so changing them causes no recomposition.
    var finished = false
    // Set once the content has entered composition, after which it removes the view itself when
    // its exit animation ends.
    var shown = false
    composeView?.setContent {
        LaunchedEffect(key1 = Unit) {
            visible = true
        }
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            DisposableEffect(Unit) {
                shown = true
                // The content leaves composition only after the exit animation has finished.
                onDispose {
                    // Detaches the view only when disposal follows a call to the closer. If the
                    // content leaves composition for another reason, finished is false and the
                    // view stays attached. The removal is handed to CoroutineUtils.launch rather
                    // than done inside the disposal callback.
                    if (finished) CoroutineUtils.launch {
                        (composeView?.parent as? ViewGroup)?.removeView(composeView)
                    }
                }
            }
            Box(modifier = Modifier.fillMaxSize(), content = content)
        }
    }
    // The closer acts only on its first call; later calls do nothing. Setting visible to false
    // starts fadeOut, and the disposal above then detaches the view.
    return {
        if (!finished) {
            finished = true
            visible = false
            // The content removes the view once its exit animation ends. If it was never shown,
            // removal is handed to CoroutineUtils.launch straight away.
            if (!shown) CoroutineUtils.launch {
                (composeView?.parent as? ViewGroup)?.removeView(composeView)
            }
        }
    }
}

/**
 * Loading card: a spinner and an optional label below it, where an empty text omits the label. The
 * shadow is applied before the background, and the padding after it, so the padding sits inside
 * the coloured card.
 */
@Composable
fun LoadingDialogUI(
    modifier: Modifier = Modifier,
    text: String = "",
) {
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = modifier
            .shadow(elevation = 10.dp, shape = shape)
            .background(color = colorResource(id = R.color.bg3))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp),
            color = colorResource(id = R.color.col1),
        )

        if (text.isNotEmpty()) {
            Text(
                text = text,
                modifier = Modifier.padding(top = 16.dp),
                color = colorResource(id = R.color.col5),
                fontSize = 15.sp,
            )
        }
    }
}

/**
 * Generic confirm dialog: the caller's content sits above a thin divider and a full-width OK row.
 * The OK row has no ripple, because indication is null, and calls onClick directly.
 */
@Composable
fun DialogWithConfirm(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = modifier
            .shadow(elevation = 10.dp, shape = shape)
            .background(color = colorResource(id = R.color.bg3)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        content()

        // 分割线
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(color = colorResource(id = R.color.line3))
        )

        // 确定按钮
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(41.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(id = R.string.ok),
                color = colorResource(id = R.color.col1),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Blacklist notice, capped at 295dp wide. The warning icon sits beside the title, aligned to the
 * top, with the body text below. The OK button calls onConfirm.
 */
@Composable
fun BlackListDialog(title: String, content: String, onConfirm: () -> Unit) {
    DialogWithConfirm(
        modifier = Modifier.widthIn(max = 295.dp),
        onClick = onConfirm
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(horizontal = 22.dp, vertical = 30.dp)
                .fillMaxWidth()
        ) {
            Row(
                verticalAlignment = Alignment.Top,
            ) {
                Image(painterResource(id = R.drawable.ic_black_list_tip), contentDescription = "")
                Text(
                    modifier = Modifier.padding(start = 7.dp),
                    text = title,
                    color = colorResource(id = R.color.col5),
                    fontSize = 16.sp,
                )
            }
            Text(
                modifier = Modifier.padding(top = 15.dp),
                text = content,
                color = colorResource(id = R.color.col5),
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
        }
    }
}
