/*
 * The key is built from the account's buin on each construction, so buin 1001 gives
 * "entAppList:1001".
 */
package im.xinda.youdu.sdk.entity

import im.xinda.youdu.sdk.impl.YDApiClient

data class ConfigRequest(
    val key: String = "entAppList:${YDApiClient.getModelManager().ydAccountInfo.buin}",
    val header: Header = Header(),
)
