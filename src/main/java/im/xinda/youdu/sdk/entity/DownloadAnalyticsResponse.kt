/*
 * Reply to an analytics download: nullable entries pairing a request id with data, and a status
 * whose code may match the constants below.
 */
package im.xinda.youdu.sdk.entity

data class DownloadAnalyticsResponse(
    val data: List<Data>? = null,
    val status: Status? = null
) {
    data class Data(
        val data: String? = null,
        val reqId: String? = null
    )

    data class Status(
        val code: Int? = null,
        val message: String? = null
    ) {
        /**
         * These cover only codes 1 to 4; any other code has no name here.
         */
        companion object {
            const val CODE_SERVER_BUSY = 1
            const val CODE_EXCEPTION = 2
            const val CODE_ALREADY_UPLOADED = 3
            const val CODE_NO_PERMISSION = 4

        }
    }
}
