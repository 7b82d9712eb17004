/*
 * Holds a versioned list of app entries plus a status code and message.
 * EntConfigResponseDeserializer builds it, because the app list arrives as a JSON string rather
 * than as an array.
 */
package im.xinda.youdu.sdk.entity

data class EntConfigResponse(
    val version: Long,
    val value: List<AppInfo>,
    val status: Status
) {
    data class AppInfo(
        val appId: String,
        val appName: String,
        val appType: Int,
        val isSso: Boolean,
        val logoId: String,
        val intro: String,
        val param: String,
        val sortId: Int,
        val enable: Boolean,
        val edit: Boolean,
        val clientVisible: Int,
        val application_session_top: String,
        val session_window: String,
        val redirect_url: String,
        val isSysApp: Boolean,
        val py: String,
        val userportalAddress: String
    )

    /**
     * Status must be present: the deserializer throws when it is missing.
     */
    data class Status(
        val code: Int,
        val message: String
    )
}
