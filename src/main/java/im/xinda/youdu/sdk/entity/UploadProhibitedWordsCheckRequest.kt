package im.xinda.youdu.sdk.entity

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The hits of one category on one day.
 */
data class UploadProhibitedWordsCheckRequestLine(
    val gid: Long,
    val batch: String?,
    val category: String,
    val newProhibitedMsgCount: Int,
    val newSensitiveMsgCount: Int,
    val prohibitedSessionCount: Int,
    val sensitiveSessionCount: Int,
    val totalSessionCount: Int,
    val startTime: Long
)

data class UploadProhibitedWordsCheckRequest(
    val buin: Long,
    val deviceId: String,
    val lines: List<UploadProhibitedWordsCheckRequestLine>
) {
    companion object {
        /**
         * The request as the JSON body that is posted.
         */
        fun create(buin: Long, deviceId: String, lines: List<UploadProhibitedWordsCheckRequestLine>): RequestBody =
            Gson().toJson(UploadProhibitedWordsCheckRequest(buin, deviceId, lines))
                .toRequestBody("application/json; charset=utf-8".toMediaType())
    }
}
