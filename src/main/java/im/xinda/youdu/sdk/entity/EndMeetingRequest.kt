/*
 * Request body that carries the ids of the meetings to end.
 */
package im.xinda.youdu.sdk.entity

data class EndMeetingRequest(
    val meetingIds: List<String>
)
