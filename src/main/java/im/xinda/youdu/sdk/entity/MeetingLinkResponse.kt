/*
 * Response holding a result code and, in data, the meeting's link.
 */
package im.xinda.youdu.sdk.entity

data class MeetingLinkResponse(val code: Int, val data: Data) {
    data class Data(val meetingLink: String)
}
