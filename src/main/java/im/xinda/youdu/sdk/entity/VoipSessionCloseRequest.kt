package im.xinda.youdu.sdk.entity

/**
 * Closes a VoIP session with the reason code; the header comes from BaseVoipRequest.
 */
data class VoipSessionCloseRequest(val voipId: String, val reasonCode: Int) : BaseVoipRequest()
