/*
 * Task that fetches a Huawei push token for the app id from PushModel and, if one comes back, asks
 * PushModel to upload the push token.
 */
package im.xinda.youdu.sdk.model

import android.content.Context

import com.huawei.hms.aaid.HmsInstanceId

import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.utils.StringUtils

class HuaweiTokenTask(private val context: Context) : Task() {

    override fun run() {
        try {

            val appId = PushModel.getHuaweiAppId(context)
            val token: String = HmsInstanceId.getInstance(context)
                .getToken(appId, "HCM")

            // Empty or null tokens skip the upload.
            if (!StringUtils.isEmptyOrNull(token)) {
                PushModel.updatePushTokenToYouduServer()
            }

        } catch (e: Exception) {
            Logger.error(e)
        }

    }
}
