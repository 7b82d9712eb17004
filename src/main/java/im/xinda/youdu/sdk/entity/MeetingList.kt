/*
 * Response with a result code, one page of meetings and a counting field.
 */
package im.xinda.youdu.sdk.entity

data class MeetingList(val code: Int, val data: Data) {
    data class Data(val meetings: List<Meeting>, val counting: Int) {
        /**
         * members is nullable, so readers must handle it being absent.
         */
        data class Meeting(
            val id: String,
            val title: String,
            val createTime: Long,
            val members: List<String>?,
            val organiserName: String
        )
    }
}
