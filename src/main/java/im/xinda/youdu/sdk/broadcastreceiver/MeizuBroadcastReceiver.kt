/*
 * Handles push SDK callbacks and links them to the app's login model. register picks an app id and
 * key pair and registers with PushManager. When the SDK reports a push id in onRegisterStatus, the
 * id is cached in the global FileCache and sent to the server through YDLoginModel. When the SDK
 * reports notification messages as off, onPushStatus switches them back on using the same pair and
 * the cached token. That cache is the state these steps share, so updateTokenOfYouduServer sends
 * "" until a push id has been stored.
 */
package im.xinda.youdu.sdk.broadcastreceiver

import android.content.Context
import android.util.Pair

import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.PushManager
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.utils.PackageUtils
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.FileCache

class MeizuBroadcastReceiver : MzPushMessageReceiver() {

    /**
     * Both register and onPushStatus resolve credentials here, so the two always use the same
     * pair.
     */
    companion object MeizuPushHelper {

        // Built-in credentials for the known package names, otherwise the configured ones
        private fun resolveCredentials(context: Context): Pair<String, String> {
            val packages = PackageUtils.getPackageName(context)
            return when (packages) {
                "im.xinda.youdu" -> Pair("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
                "im.xinda.youdu.internal" -> Pair("YOUR_MEIZU_INTERNAL_APP_ID", "YOUR_MEIZU_INTERNAL_APP_KEY")
                else -> YDApiClient.configHelper?.meizuPushConfig.let {
                    Pair(it?.appId ?: "", it?.appKey ?: "")
                }
            }
        }

        /**
         * A missing key yields "", so callers never see null.
         */
        private fun readToken(context: Context): String = FileCache.getGlobal(context).getString("meizu_token") ?: ""

        fun updateTokenOfYouduServer(context: Context) {
            // Sends whatever is cached, tagged "android_meizu", including "" if no push id has
            // arrived yet.
            YDLoginModel.getInstance().setToken(readToken(context), "android_meizu")
        }

        fun register(context: Context) {
            val credentials = resolveCredentials(context)
            // Registration is skipped when either value is empty, for example when an unlisted
            // package has no push config.
            if (!StringUtils.isEmptyOrNull(credentials.first) && !StringUtils.isEmptyOrNull(credentials.second))
                PushManager.register(context, credentials.first, credentials.second)
        }
    }

    override fun onMessage(context: Context?, message: String?) {
    }

    override fun onPushStatus(context: Context?, pushSwitchStatus: PushSwitchStatus?) {
        // Null arguments from the SDK end the call with nothing done.
        if (context == null || pushSwitchStatus == null) return
        val status = pushSwitchStatus.isSwitchNotificationMessage
        // Only the off case acts: the switchPush call below passes true to turn notification
        // messages back on.
        if (!status) {
            val credentials = MeizuPushHelper.resolveCredentials(context)
            val token = MeizuPushHelper.readToken(context)
            // A cached token is also required, so nothing is sent before onRegisterStatus has
            // stored a push id.
            if (!StringUtils.isEmptyOrNull(credentials.first) && !StringUtils.isEmptyOrNull(credentials.second) && token.isNotEmpty())
                PushManager.switchPush(context, credentials.first, credentials.second, token, 0, true)
        }
    }

    override fun onRegisterStatus(context: Context?, registerStatus: RegisterStatus?) {
        val token = registerStatus?.pushId
        if (token != null && context != null) {
            // Only the id's length is logged, not the id itself.
            Logger.info("onPushId success:" + token.length)
            // Cached under the key readToken reads, before updateTokenOfYouduServer, so the report sends this
            // new id.
            FileCache.getGlobal(context).putString("meizu_token", token)
            MeizuPushHelper.updateTokenOfYouduServer(context)
        } else {
            // Reached when the status, its pushId or the context is null; nothing is cached or
            // reported.
            Logger.info("onPushId fail")
        }
    }

    override fun onSubAliasStatus(context: Context?, subAliasStatus: SubAliasStatus?) {
    }

    override fun onUnRegisterStatus(context: Context?, unRegisterStatus: UnRegisterStatus?) {
    }

    override fun onSubTagsStatus(context: Context?, subTagsStatus: SubTagsStatus?) {
    }

    override fun onUpdateNotificationBuilder(builder: PushNotificationBuilder?) {
    }

    override fun onRegister(context: Context?, pushId: String?) {
    }

    override fun onUnRegister(context: Context?, success: Boolean) {

    }
}
