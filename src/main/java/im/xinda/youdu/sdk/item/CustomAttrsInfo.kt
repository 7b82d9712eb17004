/*
 * Describes a custom attribute by key, an optional display name and an `on` flag that defaults to
 * true.
 */
package im.xinda.youdu.sdk.item

data class CustomAttrsInfo(var key: String, var name: String?, var on: Boolean = true)
