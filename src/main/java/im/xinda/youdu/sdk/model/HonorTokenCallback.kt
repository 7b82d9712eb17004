/*
 * Receives an Honor push token request's result, logging failures and handing successful tokens to
 * YDHonorMsgService.
 */
package im.xinda.youdu.sdk.model

import com.hihonor.push.sdk.HonorPushCallback

import im.xinda.youdu.sdk.broadcastreceiver.YDHonorMsgService
import im.xinda.youdu.sdk.lib.log.Logger

class HonorTokenCallback : HonorPushCallback<Any> {

    override fun onSuccess(token: Any?) {
        // The untyped token is cast to a nullable String; a non-string value throws.
        reportPushToken(token as String?)
    }

    override fun onFailure(errorCode: Int, errString: String) {
        Logger.error("getPushToken failed, errorCode:$errorCode, errorString:$errString")
    }

    private fun reportPushToken(token: String?) {
        Logger.info("pushToken:$token")

        YDHonorMsgService.handleNewHonorToken(token)
    }

}
