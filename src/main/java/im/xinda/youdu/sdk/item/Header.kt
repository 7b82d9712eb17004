package im.xinda.youdu.sdk.item

import im.xinda.youdu.sdk.model.ApiWrapper
import im.xinda.youdu.sdk.utils.ClientVersion
import java.util.UUID

/**
 * 请求的通用头
 */
data class Header(
    val requestId: String = UUID.randomUUID().toString(),
    val timestamp: Long = System.currentTimeMillis(),
    val token: String = (ApiWrapper.getInstance().getHttpToken() ?: ""),
    val clientVersion: Long = ClientVersion.current()
)
