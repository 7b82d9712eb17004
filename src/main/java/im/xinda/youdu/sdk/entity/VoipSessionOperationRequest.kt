package im.xinda.youdu.sdk.entity

/**
 * Names the VoIP session an operation acts on; the header comes from BaseVoipRequest.
 */
data class VoipSessionOperationRequest(val voipId: String) : BaseVoipRequest()
