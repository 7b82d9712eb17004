package im.xinda.youdu.sdk.broadcastreceiver

import android.content.Context
import im.xinda.youdu.bridge.IVoIPService
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.PushModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.FileCache
import javax.inject.Inject

/**
 * Sends the HONOR push token to the server.
 */
class YDHonorMsgService {
    /**
     * Set by the app's service component.
     */
    @Inject
    lateinit var voIPService: IVoIPService

    companion object {
        /**
         * Asks for a new token; it arrives in handleToken.
         */
        @JvmStatic
        fun resetTokenToServer(context: Context) {
            PushModel.requestTokenForHONOR(context)
        }

        /**
         * Sends the cached token, if there is one.
         */
        @JvmStatic
        fun updateTokenOfYouduServer(context: Context) {
            val token = FileCache.getGlobal(context).getString("honor_token")
            if (!StringUtils.isEmptyOrNull(token)) {
                YDLoginModel.getInstance().setToken(token, "android_honor")
            }
        }

        /**
         * Caches a new token and sends it; an empty one is dropped.
         */
        @JvmStatic
        fun handleToken(token: String?) {
            if (StringUtils.isEmptyOrNull(token)) return
            val context = YDApiClient.getContext()
            FileCache.getGlobal(context).putString("honor_token", token)
            updateTokenOfYouduServer(context)
        }
    }
}
