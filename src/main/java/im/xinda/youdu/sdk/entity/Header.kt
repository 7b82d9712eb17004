/*
 * Each Header built without arguments gets a new random request id, the current httpToken from
 * ApiWrapper's instance and the current time.
 */
package im.xinda.youdu.sdk.entity

import im.xinda.youdu.sdk.model.ApiWrapper
import java.util.UUID

data class Header(
        val requestId: String = UUID.randomUUID().toString(),
        val token: String = ApiWrapper.getInstance().httpToken,
        // seconds since the epoch
        val timestamp: Long = System.currentTimeMillis() / 1000
)
