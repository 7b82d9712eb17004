/*
 * A mobile-binding request with a code that inherits the device, version and account fields.
 */
package im.xinda.youdu.sdk.entity

import im.xinda.youdu.sdk.item.BlacklistRequest

data class BindMobileRequest(
    var dns: List<BlacklistRequest.Dn>? = null,
    val mobile: String,
    val code: String,
) : BasicBindRequest()
