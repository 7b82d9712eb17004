/*
 * A request holding an optional dns list. Data-class equality ignores the inherited bind fields.
 */
package im.xinda.youdu.sdk.entity

import im.xinda.youdu.sdk.item.BlacklistRequest

data class CheckBindMobileYetRequest(
    var dns: List<BlacklistRequest.Dn>? = null,
) : BasicBindRequest()
