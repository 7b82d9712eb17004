/*
 * Models a reply carrying a version, a list of app entries and a status code with message;
 * EntConfigResponseDeserializer builds it from JSON.
 */
package im.xinda.youdu.sdk.item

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

    data class Status(
        val code: Int,
        val message: String
    )
}
