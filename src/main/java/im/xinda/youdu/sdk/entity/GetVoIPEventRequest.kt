/*
 * VoIP request that adds a preTimeInterval value to the BaseVoipRequest fields.
 */
package im.xinda.youdu.sdk.entity

data class GetVoIPEventRequest(
    val preTimeInterval: Int
) : BaseVoipRequest()
