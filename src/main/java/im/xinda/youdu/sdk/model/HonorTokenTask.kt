/*
 * Task that requests an Honor push token, whose result is handled by HonorTokenCallback.
 */
package im.xinda.youdu.sdk.model

import com.hihonor.push.sdk.HonorPushClient

import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task

class HonorTokenTask : Task() {

    override fun run() {
        try {

            HonorPushClient.getInstance().getPushToken(HonorTokenCallback())
        } catch (e: Exception) {
            // Exceptions are logged, not rethrown.
            Logger.error(e)
        }
    }

}
