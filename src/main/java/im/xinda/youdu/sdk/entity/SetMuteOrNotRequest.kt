/*
 * Request to change member mute state in a meeting, where memberIds defaults to null.
 */
package im.xinda.youdu.sdk.entity

data class SetMuteOrNotRequest(
		val meetingId: String,
		val muteAction: Int,
		val memberIds: List<String>? = null
) {
	companion object {
		const val ACTION_MUTE = 1
	}
}
