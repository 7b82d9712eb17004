package im.xinda.youdu.ui.activities

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.xinda.youdu.R

/**
 * One row of PermissionRevokeActivity's list: the permission's name and use, and whether the app
 * holds it now.
 */
@Composable
internal fun PermissionItem(modifier: Modifier, title: String, description: String, granted: Boolean) {
    Row(
        modifier = modifier.fillMaxWidth().background(Color.White).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, fontSize = 16.sp, color = Color(0xFF333333))
            Text(text = description, fontSize = 13.sp, color = Color(0xFF999999))
        }
        Text(
            text = stringResource(if (granted) R.string.permission_allowed else R.string.permission_not_allowed),
            fontSize = 14.sp,
            color = Color(0xFF999999)
        )
    }
}
