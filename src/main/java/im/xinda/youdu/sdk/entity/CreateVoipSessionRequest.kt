/*
 * Request to open a voip call for the listed members in a session, with voipType 0 for voice or 1
 * for video.
 */
package im.xinda.youdu.sdk.entity

data class CreateVoipSessionRequest(
    val sessionId: String,
    val voipType: Int,
    val members: List<Long>
) : BaseVoipRequest(){
    companion object {
        const val VOIP_TYPE_VOICE = 0
        const val VOIP_TYPE_VIDEO = 1
    }
}
