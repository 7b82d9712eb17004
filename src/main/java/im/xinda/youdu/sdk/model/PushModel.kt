/*
 * Picks a vendor push service by Build.MANUFACTURER, compared case-insensitively, registers the
 * device with it and forwards the resulting token to the app's server. registerIfSupported starts
 * this: Huawei and Honor re-send their stored tokens, Xiaomi and Meizu register their receivers,
 * vivo turns push on, and any other maker falls back to the Heytap SDK if it reports support.
 * Tokens arrive asynchronously, through OppoPushCallback, the vivo turnOnPush callback, or
 * HuaweiTokenTask and HonorTokenTask posted on the global executor. Each path ends in
 * updatePushTokenToYouduServer or a vendor class's token method, and updatePushTokenToYouduServer
 * repeats the same manufacturer dispatch.
 */
package im.xinda.youdu.sdk.model

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Pair

import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.push.HmsMessaging
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.util.VivoPushException
import com.xiaomi.mipush.sdk.MiPushClient

import im.xinda.youdu.sdk.broadcastreceiver.HuaweiPushService
import im.xinda.youdu.sdk.broadcastreceiver.MeizuBroadcastReceiver
import im.xinda.youdu.sdk.broadcastreceiver.PushMessageReceiverImpl
import im.xinda.youdu.sdk.broadcastreceiver.XiaomiBroadcastReceiver
import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgService
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.PackageUtils
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.utils.FileCache

import app.activity.SdkBootstrap

object PushModel {
    /**
     * Serves both as the id of the Android notification channel created in registerOppoPush and as
     * the channel argument passed to setToken with OPPO tokens.
     */
    const val oppoPushChannelId = "YOUDU_PUSH_CHANNEL_ID"
    const val oppoPushChannelName = "通知推送"

    const val HUAWEI_PUSH_CONNECTED_ERROR = 10000

    /**
     * FileCache key that OppoPushCallback.onRegister writes and updatePushTokenToYouduServer reads
     * back in its Heytap branch.
     */
    const val OPPO_PUSH_TOKEN_KEY = "OPPO_TOKEN"
    /**
     * Sent as the app id together with the cached Heytap token in YDLoginModel.setToken.
     */
    const val OPPO_APP_ID = "android_oppo"
    /**
     * Always null here, and passed as is as the last argument of setToken for Heytap tokens.
     */
    val OPPO_MASTER_SECRET: String? = null

    /**
     * For the im.xinda.youdu package this returns a built-in id. Any other package gets the appId
     * from the config helper's Huawei push config, or an empty string when the helper, config or
     * id is null.
     */
    private fun getHuaweiAppId(context: Context): String {
        val packageName = PackageUtils.getPackageName(context)
        return if ("im.xinda.youdu" == packageName) {
            "YOUR_HUAWEI_APP_ID"
        } else {
            YDApiClient.getConfigHelper()?.huaweiPushConfig?.appId ?: ""
        }
    }

    /**
     * Returns (appKey, appSecret) for Heytap registration. The three im.xinda.youdu package
     * variants get the built-in pair. Any other package reads both from the config helper's OPPO
     * push config, and each value falls back to an empty string when it is missing.
     */
    private fun getOppoAppPair(context: Context): Pair<String, String> {
        val packageName = PackageUtils.getPackageName(context)
        var oppoAppKey: String =  "YOUR_OPPO_APP_KEY"
        var oppoAppSecret: String = "YOUR_OPPO_APP_SECRET"
        if ("im.xinda.youdu" == packageName || "im.xinda.youdu.internal" == packageName || "im.xinda.youdu.internal.debug" == packageName) {
            oppoAppKey = "YOUR_OPPO_APP_KEY"
            oppoAppSecret = "YOUR_OPPO_APP_SECRET"
        } else {
            val oppoPushConfig = YDApiClient.getConfigHelper()?.oppoPushConfig
            oppoAppKey = oppoPushConfig?.appKey ?: ""
            oppoAppSecret = oppoPushConfig?.appSecret ?: ""
        }
        return Pair(oppoAppKey, oppoAppSecret)
    }

    /**
     * Receives Heytap registration results. Only onRegister acts; the other callbacks are empty.
     */
    class OppoPushCallback(private val context: Context) : ICallBackResultService {
        override fun onRegister(code: Int, token: String) {
            // The token must be cached before the upload, because updatePushTokenToYouduServer
            // reads it from FileCache rather than taking it as an argument.
            FileCache.getGlobal(context).putString(OPPO_PUSH_TOKEN_KEY, token)
            updatePushTokenToYouduServer()
        }

        override fun onUnRegister(code: Int) {
        }

        override fun onSetPushTime(code: Int, s: String) {
        }

        override fun onGetPushStatus(code: Int, status: Int) {
        }

        override fun onGetNotificationStatus(code: Int, status: Int) {
        }
    }

    /**
     * Any exception from channel creation, init, registration or the permission request is logged
     * and swallowed, so registerIfSupported continues normally.
     */
    private fun registerOppoPush(context: Context) {
        try {
            // NotificationChannel and createNotificationChannel exist only from API 26 (Android
            // 8.0), so older devices skip channel creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val oppoNotificationChannel = NotificationChannel(
                    oppoPushChannelId,
                    oppoPushChannelName, NotificationManager.IMPORTANCE_DEFAULT
                )
                oppoNotificationChannel.description = "消息推送"
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(oppoNotificationChannel)
            }
            HeytapPushManager.init(context, true)
            val appPair = getOppoAppPair(context)
            HeytapPushManager.register(
                context,
                appPair.first,
                appPair.second,
                OppoPushCallback(context)
            )
            HeytapPushManager.requestNotificationPermission()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(e)
        }
    }

    /**
     * Initializes the vivo client with the privacy statement marked as agreed, then turns push on.
     * A callback result of 0 triggers a token upload. Any other result is only logged.
     * VivoPushException is declared to propagate to the caller.
     */
    @Throws(VivoPushException::class)
    private fun registerVivoPush(context: Context) {
        val pushConfig =
            PushConfig.Builder().agreePrivacyStatement(true).build()
        PushClient.getInstance(context).initialize(pushConfig)
        PushClient.getInstance(context).turnOnPush { result ->
            Logger.info("vivo turn on result:$result")
            if (result == 0)
                PushMessageReceiverImpl.updateTokenOfYouduServer(context)
        }
    }

    /**
     * Heytap is initialized on every device before the manufacturer check, so the isSupportPush
     * query in the last branch always runs after init. VivoPushException from the vivo branch
     * reaches the caller.
     */
    @Throws(VivoPushException::class)
    fun registerIfSupported(context: Context) {
        val phoneType = Build.MANUFACTURER
        HeytapPushManager.init(context, true)
        if ("huawei".equals(phoneType, ignoreCase = true)) {
            Logger.info("reSetTokenToServer base token length:")
            HuaweiPushService.resetTokenToServer(context)
        } else if ("HONOR".equals(phoneType, ignoreCase = true)) {
            // The Honor client is initialized with the app context from SdkBootstrap, not the
            // context passed in, before the stored token is re-sent.
            HonorPushClient.getInstance().init(SdkBootstrap.getAppContext(), true)
            Logger.info("reSetTokenToServer HONOR base token length:")
            YDHonorMsgService.resetTokenToServer(context)
        } else if ("xiaomi".equals(phoneType, ignoreCase = true)) {
            MiPushClient.clearNotification(context)
            XiaomiBroadcastReceiver.register(context)
        } else if ("meizu".equals(phoneType, ignoreCase = true)) {
            MeizuBroadcastReceiver.register(context)
        }  else if ("vivo".equals(phoneType, ignoreCase = true)) {
            registerVivoPush(context)
        } else {
            // For example, MANUFACTURER "OPPO" matches none of the named makers and lands here,
            // and registration happens only if isSupportPush returns true.
            if (HeytapPushManager.isSupportPush()) {
                Logger.info("HeytapPushManager:registerOppoPush")
                registerOppoPush(context)
            }
        }
    }

    /**
     * Fetches the Honor token on the global executor. The token goes to
     * YDHonorMsgService.handleToken through HonorTokenCallback, not to
     * updatePushTokenToYouduServer.
     */
    fun requestTokenForHONOR(context: Context) {
        TaskManager.getGlobalExecutor().post(HonorTokenTask())
    }

    /**
     * The lock covers only the post. HuaweiTokenTask runs later on the global executor.
     */
    @Synchronized
    fun requestTokenForHuawei(context: Context) {
        TaskManager.getGlobalExecutor().post(HuaweiTokenTask(context))
    }

    /**
     * Takes its context from YDApiClient rather than from a caller. Vendor classes upload their
     * own tokens. The Heytap fallback passes the cached token, OPPO_APP_ID, the channel id and
     * OPPO_MASTER_SECRET to YDLoginModel.setToken. On makers that match no branch and lack Heytap
     * support, nothing happens.
     */
    fun updatePushTokenToYouduServer() {
        val context = YDApiClient.getContext()
        val phoneType = Build.MANUFACTURER
        if ("huawei".equals(phoneType, ignoreCase = true)) {
            HuaweiPushService.updateTokenOfYouduServer(context)
        } else if ("HONOR".equals(phoneType, ignoreCase = true)) {
            YDHonorMsgService.updateTokenOfYouduServer(context)
        }
        else if ("xiaomi".equals(phoneType, ignoreCase = true)) {
            XiaomiBroadcastReceiver.pushToken(context)
        } else if ("meizu".equals(phoneType, ignoreCase = true)) {
            MeizuBroadcastReceiver.updateTokenOfYouduServer(context)
        } else if ("vivo".equals(phoneType, ignoreCase = true)) {
            PushMessageReceiverImpl.updateTokenOfYouduServer(context)
        } else {
            if (HeytapPushManager.isSupportPush()) {
                Logger.info("HeytapPushManager:setToken")
                val token = FileCache.getGlobal(context).getString(OPPO_PUSH_TOKEN_KEY)
                YDLoginModel.getInstance().setToken(token, OPPO_APP_ID, oppoPushChannelId, OPPO_MASTER_SECRET)
            }
        }
    }

    /**
     * Has an effect only on Huawei devices, where the flag is forwarded to HMS auto-init. On all
     * other makers the call does nothing.
     */
    fun setAutoInitEnabled(isEnable: Boolean, context: Context) {
        val phoneType = Build.MANUFACTURER
        if ("huawei".equals(phoneType, ignoreCase = true)) {
            Logger.info("setAutoInitEnabled base token ")
            if (isEnable) {
                HmsMessaging.getInstance(context).setAutoInitEnabled(true)
            } else {
                HmsMessaging.getInstance(context).setAutoInitEnabled(false)
            }
        }
    }

    /**
     * Requests the HMS token with the id from getHuaweiAppId and the scope "HCM". A null or empty
     * token is dropped. A non-empty one is cached under "huawei_token" before
     * updatePushTokenToYouduServer runs, which on Huawei devices delegates to HuaweiPushService.
     * Exceptions are logged, not rethrown.
     */
    private class HuaweiTokenTask(val context: Context) : Task() {
        override fun run() {
            try {
                val token = HmsInstanceId.getInstance(context).getToken(getHuaweiAppId(context), "HCM")
                if (!StringUtils.isEmptyOrNull(token)) {
                    FileCache.getGlobal(SdkBootstrap.getAppContext()).putString("huawei_token", token)
                    updatePushTokenToYouduServer()
                }
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Starts an asynchronous Honor token request. A token reaches YDHonorMsgService.handleToken,
     * and failures are logged with their code and message. Exceptions thrown while starting the
     * request are caught and logged.
     */
    private class HonorTokenTask() : Task() {
        class HonorTokenCallback : HonorPushCallback<String> {
            override fun onSuccess(token: String) {
                onTokenReceived(token)
            }

            fun onTokenReceived(pushToken: String?) {
                Logger.info("pushToken:$pushToken")
                YDHonorMsgService.handleToken(pushToken)
            }

            override fun onFailure(errCode: Int, errString: String) {
                Logger.error( "getPushToken failed, errorCode:$errCode, errorString:$errString")
            }
        }

        override fun run() {
            try {
                HonorPushClient.getInstance().getPushToken(HonorTokenCallback())
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

    }
}
