package im.xinda.youdu.sdk.broadcastreceiver

import android.content.Context
import com.vivo.push.PushClient
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.YDLoginModel

/**
 * Sends the vivo push registration id to the server.
 */
class PushMessageReceiverImpl {
    companion object {
        /**
         * Sends the id the vivo client holds, if it has one.
         */
        @JvmStatic
        fun updateTokenOfYouduServer(context: Context) {
            val token = PushClient.getInstance(context).regId
            if (!StringUtils.isEmptyOrNull(token)) {
                YDLoginModel.getInstance().setToken(token, "android_vivo")
            }
        }
    }
}
