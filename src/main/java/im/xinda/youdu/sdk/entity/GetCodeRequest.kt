/*
 * Bind request carrying a mobile number and an optional, reassignable dns list.
 */
package im.xinda.youdu.sdk.entity

import im.xinda.youdu.sdk.item.BlacklistRequest

data class GetCodeRequest(
    var dns: List<BlacklistRequest.Dn>? = null,
    val mobile: String
) : BasicBindRequest()
