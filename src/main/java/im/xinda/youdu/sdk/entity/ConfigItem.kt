/*
 * One config entry with an appId, an onoff flag and an optional integer value.
 */
package im.xinda.youdu.sdk.entity

data class ConfigItem(
    val appId: String,
    val onoff: Int,
    val value: Int? = null,
)
