/*
 * Builds the payload for a ban check from the account, the device, the installed client build and
 * the server. The companion `create` reads the app's package info and the device's Android ID,
 * then combines them with the account's buin, its server type and version, and an optional list of
 * DNS server entries. The nested types mirror the payload's nested objects.
 */
package im.xinda.youdu.sdk.item

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import im.xinda.youdu.sdk.storage.YDAccountInfo

data class BlacklistRequest(
    val buin: String? = null,
    val deviceId: String? = null,
    val client: Client? = null,
    val dns: List<Dn>? = null,
    val server: Server? = null
) {
    data class Client(
        val code: String? = null,
        val version: String? = null
    )
    data class Dn(
        val server: Server? = null
    ) {
        /**
         * IP and port of one DNS entry, separate from the outer `Server`, which holds the server
         * type and version.
         */
        data class Server(
            val ip: String? = null,
            val port: Int? = null
        )
    }
    data class Server(
        val type: String? = null,
        val version: Long? = null
    )

    companion object {

        /**
         * 生成参数
         */
        @SuppressLint("HardwareIds")
        fun create(
            context: Context?,
            accountInfo: YDAccountInfo?,
            dnsList: List<Dn>? = null
        ): BlacklistRequest? {
            // Without a context or an account info there is nothing to fill in, so no request is
            // built and the caller gets null.
            if (context == null) return null
            if (accountInfo == null) return null
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // The server type falls back to an empty string when the account has none, but the
            // server version stays nullable.
            return BlacklistRequest(
                buin = accountInfo.buin.toString(),
                deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
                client = Client(
                    code = packageInfo.versionName,
                    version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // `longVersionCode` exists only from API 28 (P); older devices fall back
                        // to the int `versionCode`. Either way the value is sent as a decimal
                        // string.
                        packageInfo.longVersionCode.toString()
                    } else {
                        packageInfo.versionCode.toString()
                    }
                ),
                dns = dnsList,
                server = Server(
                    type = accountInfo.serverType ?: "",
                    version = accountInfo.serverVersion
                )
            )
        }
    }
}
