/*
 * Base class for bind requests that reads the device id, app version and account details from
 * YDApiClient when it is constructed. YDApiClient.context and the model manager must be ready
 * before any subclass is built.
 */
package im.xinda.youdu.sdk.entity

import android.os.Build
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.BlacklistRequest
import im.xinda.youdu.sdk.lib.utils.DeviceUtils

open class BasicBindRequest {

    val deviceId: String = DeviceUtils.getDeviceId(YDApiClient.context)
    var client: BlacklistRequest.Client
    var server: BlacklistRequest.Server
    val buin: Int
    val gid: String

    init {
        val pInfo = YDApiClient.context.packageManager.getPackageInfo(YDApiClient.context.packageName, 0)
        client = BlacklistRequest.Client(
            pInfo.versionName,
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P) {
                // longVersionCode exists only from API 28 (P), so older devices fall back to the
                // int versionCode.
                pInfo.longVersionCode.toString()
            }else{
                pInfo.versionCode.toString()
            })
        val accountInfo = YDApiClient.getModelManager().ydAccountInfo
        // A null serverType is sent as an empty string.
        server = BlacklistRequest.Server(
            accountInfo.serverType?:"",
            accountInfo.serverVersion
        )
        buin = accountInfo.buin
        gid = accountInfo.gid.toString()
    }
}
