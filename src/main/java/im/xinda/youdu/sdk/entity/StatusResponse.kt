/*
 * A generic envelope that pairs an optional status with an optional payload.
 */
package im.xinda.youdu.sdk.entity

data class StatusResponse<T>(
    val status: Status?,
    val data: T?
)
