/*
 * Request body that names the presenter for the meeting with the given id.
 */
package im.xinda.youdu.sdk.entity

data class SetHostRequest(
		val meeting: Meeting
) {
	data class Meeting(
			val id: String,
			val presenter: String
	)
}
