/*
 * Request carrying only the id of the meeting to join.
 */
package im.xinda.youdu.sdk.entity

data class JoinMeetingRequest(val meetingId: String)
