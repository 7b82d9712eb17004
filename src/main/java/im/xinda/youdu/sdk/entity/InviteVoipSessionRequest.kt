/*
 * Request pairing a VoIP id with the Long ids of members to invite.
 */
package im.xinda.youdu.sdk.entity

data class InviteVoipSessionRequest(val voipId: String, val members: List<Long>) : BaseVoipRequest()
