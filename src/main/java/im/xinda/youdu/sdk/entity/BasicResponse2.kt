package im.xinda.youdu.sdk.entity

/**
 * Both status and data may be null and need checks.
 */
data class BasicResponse2<T>(
    val status: Status?,
    val data: T?
)
