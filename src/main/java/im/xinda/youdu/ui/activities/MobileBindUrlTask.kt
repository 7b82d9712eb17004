/*
 * Builds a redirect through the jgapp server for the mobile-binding URL and opens it in the
 * default web view. Bad input aborts quietly.
 */
package im.xinda.youdu.ui.activities

import android.util.Pair
import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.model.ApiWrapper
import im.xinda.youdu.sdk.utils.DisplayUtils

internal class MobileBindUrlTask(private val pair: Pair<*, *>, private val activity: AccountSafetyActivity) : Task() {
    public override fun run() {
        // The pair's second element must be a String, or the cast throws ClassCastException.
        val mobileBindUrl = pair.second as String

        // Only absolute http or https URLs are accepted; anything else is logged and dropped.
        if (!mobileBindUrl.startsWith("http://") && !mobileBindUrl.startsWith("https://")) {
            Logger.error("mobile bind url is invalid")
            return
        }

        var serverAddr = ApiWrapper.getInstance().getServerAddr("jgapp")
        if ("" == serverAddr) return

        // drop a trailing slash before appending the path
        if (serverAddr.lastIndexOf("/") == serverAddr.length - 1 && serverAddr.length != 0) {
            serverAddr = serverAddr.substring(0, serverAddr.length - 1)
        }
        // The bind URL is URL-encoded into the redirect parameter; the escaped dollar signs keep
        // "$appVer$" as literal text.
        val uri = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&appver=\$appVer\$",
                serverAddr, DisplayUtils.urlEncode(mobileBindUrl))

        Logger.info("mobileBindUrl is $uri")
        AppNavigator.openWebDefault(activity.context, uri, 0, null, false, true)
    }

}
