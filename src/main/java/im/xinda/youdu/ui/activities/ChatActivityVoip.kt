package im.xinda.youdu.ui.activities

import im.xinda.youdu.R.string as SdkStringRes
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.model.MeetingModel
import im.xinda.youdu.sdk.model.VoipSessionManager
import im.xinda.youdu.sdk.utils.CoroutineUtils
import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.launch

/**
 * The chat screen's audio and video call: creates a VoIP session with the chat's members and
 * joins it. The call screen opens once the room is there (MeetingStateCollector); a failed join
 * stops that wait.
 */
object ChatActivityVoip {

    @JvmStatic
    fun startCall(activity: ChatActivity, sessionId: String, members: List<Long>, video: Boolean) {
        if (VoipSessionManager.getSession() != null) {
            ToastHelper.showResourceToast(SdkStringRes.already_in_call)
            return
        }
        CoroutineUtils.launch {
            val job = launch { MeetingStateCollector(activity).collectIn(this) }
            try {
                val data = VoipSessionManager.createSession(sessionId, if (video) 1 else 0, members)
                if (data != null)
                    MeetingModel.joinVoIP(data.response, data.voipId, true, video, false)
                else
                    job.cancel()
            } catch (e: Exception) {
                Logger.error(e)
                job.cancel()
            }
        }
    }
}
