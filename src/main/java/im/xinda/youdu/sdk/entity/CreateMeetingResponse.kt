/*
 * Reply to meeting creation: a code plus the new meeting's id, title, creation time, organiser and
 * presenter.
 */
package im.xinda.youdu.sdk.entity

data class CreateMeetingResponse(val code: Int, val data: Data) {

    data class Data(val meeting: Meeting) {

        data class Meeting(
            val id: String,
            val title: String,
            val createTime: Long,
            val organiserAcc: String,
            val presenter: String
        )
    }
}
