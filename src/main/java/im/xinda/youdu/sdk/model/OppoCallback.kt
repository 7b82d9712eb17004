/*
 * Handles OPPO push service callbacks; only registration does anything, caching the register ID
 * and triggering a server update.
 */
package im.xinda.youdu.sdk.model

import android.content.Context

import com.heytap.msp.push.callback.ICallBackResultService

import im.xinda.youdu.sdk.utils.ACache

class OppoCallback(private val context: Context) : ICallBackResultService {

    override fun onRegister(responseCode: Int, registerID: String) {
        // The register ID is stored before the update call, regardless of responseCode.
        ACache.get(context).put(PushModel.OPPO_PUSH_TOKEN_KEY, registerID)
        PushModel.updatePushTokenToYouduServer()
    }

    override fun onUnRegister(responseCode: Int) {}

    override fun onGetNotificationStatus(responseCode: Int, status: Int) {}

    override fun onSetPushTime(responseCode: Int, result: String) {}

    override fun onGetPushStatus(responseCode: Int, status: Int) {}
}
