/*
 * Carries an error code and message with creation time and trace id.
 */
package im.xinda.youdu.sdk.item

data class ErrorResponse(
    val code: Int,
    val message: String,
    val createdAt: String,
    val traceId: String
)
