/*
 * Holds a status code plus a meeting list with a separate counting value not derived from it.
 */
package im.xinda.youdu.sdk.entity

/**
 * 获取会议邀请列表返回消息
 */
data class QMResponse(
    val code: Int,
    val data: Data
) {

    data class Data(
        val meetings: List<Meeting>,
        val counting: Int
    ) {
        /**
         * Creation time is a Long and members are plain strings.
         */
        data class Meeting(
            val id: String,
            val title: String,
            val createTime: Long,
            val members: List<String>,
            val organiserName: String
        )
    }

}
