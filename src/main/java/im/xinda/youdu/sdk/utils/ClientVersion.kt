package im.xinda.youdu.sdk.utils

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.utils.PackageUtils

/**
 * The version code of the installed app, sent in request headers.
 */
object ClientVersion {
    fun current(): Long = PackageUtils.getVersionCode(YDApiClient.context).toLong()
}
