/*
 * Wraps a single meeting id, for requests that need nothing else.
 */
package im.xinda.youdu.sdk.entity

data class MeetingIdRequest(val meetingId: String)
