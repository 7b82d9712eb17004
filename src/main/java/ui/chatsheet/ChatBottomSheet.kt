/*
 * Builds two bottom-sheet menus with Jetpack Compose: a camera sheet that offers photo or video,
 * and a call sheet that offers an audio or video call, each ending with a cancel row. Both stack
 * three rows from the private SheetItem. A thin inset divider separates the two choices, and a
 * thicker grey band sits above cancel. Each sheet also has a function that wraps it in a
 * ComposeView, so View-based screens can show it. Those functions pass their callbacks to the
 * composable unchanged.
 */
package ui.chatsheet

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.xinda.youdu.R
import ui.clickAction as onClick

@Composable
fun CamBottomSheet(
    modifier: Modifier = Modifier,
    onPhotoClick: () -> Unit = {},
    onVideoClick: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    // Only the top corners are rounded. Because clip comes before background in the chain, the
    // white fill is cut to that rounded shape rather than drawn square beneath it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {
        // The imported clickAction extension, used here under the name onClick, ties each callback
        // to its row's modifier.
        SheetItem(
            modifier = Modifier.onClick(onPhotoClick),
            text = stringResource(id = R.string.cam_sheet_photo)
        )
        // Padding comes before height and fillMaxWidth, so the 1dp line is inset 24.8dp on each
        // side instead of spanning the full sheet width.
        Spacer(
            modifier = Modifier
                .padding(horizontal = 24.8.dp)
                .height(1.dp)
                .fillMaxWidth()
                .background(Color(0xFFF7F7F7))
        )
        SheetItem(
            modifier = Modifier.onClick(onVideoClick),
            text = stringResource(id = R.string.cam_sheet_video)
        )
        // This full-width 8.27dp band uses a darker grey than the thin divider, which sets the
        // cancel row apart from the action rows.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.27.dp)
                .background(Color(0xFFEBEBEB))
        )

        SheetItem(
            modifier = Modifier.onClick(onCancel),
            text = stringResource(id = R.string.cancel)
        )
    }
}

/**
 * Rows have a fixed height of 57dp, and their content is centred both ways. The caller's modifier
 * comes first in the chain, so its click handling covers the whole row.
 */
@Composable
private fun SheetItem(
    modifier: Modifier = Modifier,
    text: String,
    icon: Int? = null
) {
    Row(
        modifier = modifier
            .height(57.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With a null icon, neither the image nor its 6.2dp gap is drawn, so the label alone stays
        // centred; all three camera-sheet rows take this path.
        icon?.let {
            // The contentDescription is empty; the Text beside the image carries the row's label.
            Image(
                painter = painterResource(id = it),
                contentDescription = "",
                modifier = Modifier.size(24.8.dp)
            )
            Spacer(modifier = Modifier.width(6.2.dp))
        }

        Text(
            text = text,
            color = Color.Black,
            fontSize = 15.5.sp
        )
    }
}

/**
 * 提供一个 View 版本的底部弹窗
 */
fun createCamBottomSheetView(
    context: Context,
    onPhotoClick: () -> Unit,
    onVideoClick: () -> Unit,
    onCancel: () -> Unit
): ComposeView {
    // The callbacks are captured once, when setContent is called, so a hosting screen that needs
    // different actions must build a new view.
    return ComposeView(context).apply {
        setContent {
            CamBottomSheet(
                onPhotoClick = onPhotoClick,
                onVideoClick = onVideoClick,
                onCancel = onCancel
            )
        }
    }
}

@Composable
fun VoIPBottomSheet(
    modifier: Modifier = Modifier,
    onAudioCall: () -> Unit = {},
    onVideoCall: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Unlike the camera sheet, both call rows pass a drawable, so SheetItem draws a 24.8dp
        // icon and a gap before the label.
        SheetItem(
            modifier = Modifier.onClick(onAudioCall),
            text =  stringResource(R.string.voip_audio_call),
            icon = R.drawable.ic_voip_audio_call
        )
        Spacer(
            modifier = Modifier
                .padding(horizontal = 24.8.dp)
                .height(1.dp)
                .fillMaxWidth()
                .background(Color(0xFFF7F7F7))
        )
        SheetItem(
            modifier = Modifier.onClick(onVideoCall),
            text = stringResource(R.string.voip_video_call),
            icon = R.drawable.ic_voip_video_call
        )
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.27.dp)
                .background(Color(0xFFEBEBEB))
        )
        // Cancel passes no icon and reuses the same cancel string as the camera sheet.
        SheetItem(
            modifier = Modifier.onClick(onCancel),
            text = stringResource(R.string.cancel)
        )
    }
}

/**
 * 提供一个 View 版本的底部弹窗
 */
fun createVoIPBottomSheetView(
    context: Context,
    onAudioCall: () -> Unit,
    onVideoCall: () -> Unit,
    onCancel: () -> Unit
): ComposeView {
    // This mirrors the camera wrapper, with the same single capture of the callbacks when content
    // is set.
    return ComposeView(context).apply {
        setContent {
            VoIPBottomSheet(
                onAudioCall = onAudioCall,
                onVideoCall = onVideoCall,
                onCancel = onCancel
            )
        }
    }
}
