/*
 * Request body that wraps a meeting title in a nested meeting object.
 */
package im.xinda.youdu.sdk.entity

data class CreateMeetingRequest(val meeting: Meeting) {

    data class Meeting(val title: String)
}
