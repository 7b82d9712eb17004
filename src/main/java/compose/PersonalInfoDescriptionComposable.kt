package compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import im.xinda.youdu.R

/**
 * Body of PersonalInfoDescriptionActivity: what personal information the app keeps and what for.
 */
object PersonalInfoDescriptionComposable {
    fun content(): @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(
                text = stringResource(R.string.personal_info_description_content),
                fontSize = 14.sp,
                color = Color(0xFF333333)
            )
        }
    }
}
