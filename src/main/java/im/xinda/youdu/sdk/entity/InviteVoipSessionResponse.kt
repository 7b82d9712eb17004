/*
 * Invite reply with a status and VoIP id, both nullable and defaulting to null.
 */
package im.xinda.youdu.sdk.entity

data class InviteVoipSessionResponse(val status: Status? = null,
                                     val voipId: String? = null)
