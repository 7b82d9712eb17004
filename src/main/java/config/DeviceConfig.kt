package config

import im.xinda.youdu.sdk.item.PushConfigInfo
import im.xinda.youdu.sdk.item.ServerInfo

/**
 * The product settings of this build. The standard client hides and disables nothing, and brings
 * no preset server (the user sets it) and no push keys.
 */
class DeviceConfig {
    fun hidesLogo(): Boolean = false

    fun hidesExtra(): Boolean = false

    fun isAppMenuDisabled(): Boolean = false

    /**
     * The switch that hides the customer-service entry.
     */
    fun isCustomerServiceHidden(): Boolean = false

    fun isAssistantDisabled(): Boolean = false

    fun isAccountLoginEnabled(): Boolean = true

    fun getDefaultServerConfig(): ServerInfo? = null

    fun getHuaweiPushConfig(): PushConfigInfo? = null

    fun getXiaomiPushConfig(): PushConfigInfo? = null

    fun getOppoPushConfig(): PushConfigInfo? = null

    fun getHonorPushConfig(): PushConfigInfo? = null

    fun getMeizuPushConfig(): PushConfigInfo? = null

    fun getVivoPushConfig(): PushConfigInfo? = null

    companion object {
        @JvmField
        val instance = DeviceConfig()

        @JvmField
        val features = instance

        @JvmStatic
        fun isBannerHidden(): Boolean = false

        @JvmStatic
        fun isLegalLinksHidden(): Boolean = false

        @JvmStatic
        fun isLastGroupItemHidden(): Boolean = false

        @JvmStatic
        fun isInvitationDisabled(): Boolean = false
    }
}
