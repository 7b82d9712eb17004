/*
 * A generic envelope holding a numeric code, an optional message and an optional payload.
 */
package im.xinda.youdu.sdk.entity

data class BasicResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
