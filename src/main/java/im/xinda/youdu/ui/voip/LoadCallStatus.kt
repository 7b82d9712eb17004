/*
 * Fills the call's status text and avatar from the loaded record, and leaves both unchanged when
 * nothing loads.
 */
package im.xinda.youdu.ui.voip

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import im.xinda.youdu.sdk.model.VoipSessionManager

suspend fun loadCallStatus(callId: Long, statusText: MutableState<String>, avatarState: MutableState<Bitmap?>) {
    val avatar = VoipSessionManager.loadAvatar(callId)
    avatar?.let  {
        statusText.value = it.name
        avatarState.value = it.icon
    }
}
