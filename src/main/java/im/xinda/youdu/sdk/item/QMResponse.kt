/*
 * Immutable nested data classes hold a response: an integer code plus data carrying a list of
 * meetings and an integer counting value.
 */
package im.xinda.youdu.sdk.item

data class QMResponse(
        val code: Int,
        val data: Data
) {
    data class Data(
            val meetings: List<Meeting>,
            val counting: Int
    ) {
        data class Meeting(
                val id: String,
                val title: String,
                val createTime: Long,
                val members: List<String>,
                val organiserName: String
        )
    }
}
