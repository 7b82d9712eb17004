/*
 * Requests one config value by key, with a default-constructed Header.
 */
package im.xinda.youdu.sdk.entity

data class SingleConfigRequest(
		val key: String,
		val header: Header = Header()
)
