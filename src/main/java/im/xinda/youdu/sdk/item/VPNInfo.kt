package im.xinda.youdu.sdk.item

/**
 * The VPN server address and login of the user.
 */
data class VPNInfo(val server: String?, val port: String?, val user: String?, val password: String?)
