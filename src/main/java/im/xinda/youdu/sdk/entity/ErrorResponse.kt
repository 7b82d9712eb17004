/*
 * Error payload from the server with a code, a message, a creation time and a trace id. The
 * companion constants name the specific codes that callers compare against the code field.
 */
package im.xinda.youdu.sdk.entity

data class ErrorResponse(
    val code: Int,
    val message: String,
    val createdAt: String,
    val traceId: String
) {
    /**
     * The constants fall into meeting state, permission and license errors, and each is compared
     * against the code field.
     */
    companion object {
        const val CODE_MEETING_NOT_FOUND = 110001
        const val CODE_MEETING_NOT_AVAILABLE = 110201
        const val CODE_MEETING_ALREADY_EXIST = 110002
        const val CODE_MEETING_ALREADY_JOINED = 110103
        const val CODE_MEETING_ALREADY_CLOSED = 110003

        const val CODE_NO_PERMISSION_TO_CREATE_MEETING = 110405
        const val CODE_PERMISSION_DENIED = 110404

        const val CODE_MEETING_FUNCTION_NOT_AVAILABLE = 110504
        const val CODE_EXPIRED_LICENSE = 110503
        const val CODE_INVALID_LICENSE = 110501
        const val CODE_LICENSE_NOT_IMPORTED_YET = 110505
    }
}
