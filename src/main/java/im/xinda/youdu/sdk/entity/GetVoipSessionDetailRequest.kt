/*
 * Requires both a voip id and a session id, neither of which can be null.
 */
package im.xinda.youdu.sdk.entity

data class GetVoipSessionDetailRequest(
        val voipId: String,
        val sessionId: String
): BaseVoipRequest()
