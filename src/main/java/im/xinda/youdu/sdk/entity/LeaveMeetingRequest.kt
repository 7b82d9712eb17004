/*
 * Pairs a meeting id with the ids of the members leaving it.
 */
package im.xinda.youdu.sdk.entity

data class LeaveMeetingRequest(val meetingId: String, val memberId: List<String>)
