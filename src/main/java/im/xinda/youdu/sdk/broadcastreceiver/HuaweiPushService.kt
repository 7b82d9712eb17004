package im.xinda.youdu.sdk.broadcastreceiver

import android.content.Context
import im.xinda.youdu.bridge.IVoIPService
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.PushModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.FileCache
import javax.inject.Inject

/**
 * Sends the Huawei push token to the server.
 */
class HuaweiPushService {
    /**
     * Set by the app's service component.
     */
    @Inject
    lateinit var voIPService: IVoIPService

    companion object {
        /**
         * Asks for a new token; PushModel caches it and sends it when it arrives.
         */
        @JvmStatic
        fun resetTokenToServer(context: Context) {
            PushModel.requestTokenForHuawei(context)
        }

        /**
         * Sends the cached token, if there is one.
         */
        @JvmStatic
        fun updateTokenOfYouduServer(context: Context) {
            val token = FileCache.getGlobal(context).getString("huawei_token")
            if (!StringUtils.isEmptyOrNull(token)) {
                YDLoginModel.getInstance().setToken(token, "android_huawei")
            }
        }
    }
}
