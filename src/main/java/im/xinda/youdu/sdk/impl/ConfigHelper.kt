/*
 * Declares host-supplied settings: assistant and account-only switches, a default server, one push
 * config per phone vendor, and a logo bitmap. YDApiClient keeps one instance, which may be null.
 */
package im.xinda.youdu.sdk.impl

import android.graphics.Bitmap
import im.xinda.youdu.sdk.item.PushConfigInfo
import im.xinda.youdu.sdk.item.ServerInfo

interface ConfigHelper {

    fun enableAssistant(): Boolean

    fun isLoginAccountOnly(): Boolean

    val defaultServer: ServerInfo

    val huaweiPushConfig: PushConfigInfo

    val xiaomiPushConfig: PushConfigInfo

    val vivoPushConfig: PushConfigInfo

    val oppoPushConfig: PushConfigInfo

    val meizuPushConfig: PushConfigInfo

    val HONORPushConfig: PushConfigInfo

    val logo: Bitmap
}
