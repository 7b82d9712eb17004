/*
 * Response status with a code, plus a message and creation time that may be absent.
 */
package im.xinda.youdu.sdk.entity

data class Status(
		val code: Int,
		val message: String?,
		val createAt: Long?
)
