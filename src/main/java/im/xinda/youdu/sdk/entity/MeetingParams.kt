/*
 * Bundles the server URL, token, call type and starting media and encryption options for one
 * session.
 */
package im.xinda.youdu.sdk.entity

data class MeetingParams(
    val livekitType: Int, // 会议还是VOIP
    val url: String,
    val token: String,
    val e2ee: Boolean = false,
    val e2eeKey: String = "",
    val enableMic: Boolean = true,
    val enableCamera: Boolean = true,
    val enableSpeaker: Boolean = true,
    val voIPId: String? = null
) {
    /**
     * These are the values for livekitType: 0 marks a meeting and 1 marks a VOIP call.
     */
    companion object {
        const val LIVE_KIT_TYPE_MEETING = 0
        const val LIVE_KIT_TYPE_VOIP = 1
    }
}
