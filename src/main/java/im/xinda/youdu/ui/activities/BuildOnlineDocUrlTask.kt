/*
 * Builds the launch address for an online-document message. It fills the identity token and file
 * id placeholders in the template URL, then wraps the result as an encoded redirect on the jgapp
 * server. OpenUrlTask, posted to the main executor, opens it.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.ApiWrapper
import java.net.URLEncoder

internal class BuildOnlineDocUrlTask(
    private val url: String,
    private val activity: ChatActivity,
    private val position: Int
) : Task() {

    override fun run() {
        val token = YDApiClient.getModelManager().getOtherModel().getIdentifyToken()
        val urlWithToken = url.replace("\$TOKEN\$", token, ignoreCase = false)
        // position must still index a ChatMsgInfo in msgList, otherwise the lookup or the cast
        // throws.
        val fileId = (activity.msgList!![position] as ChatMsgInfo).onLineDocInfo.fileId
        val urlWithFileId = urlWithToken.replace("\$YOUDU_FILE_ID\$", fileId, ignoreCase = false)
        var serverAddr = ApiWrapper.getInstance().getServerAddr("jgapp")
        // Drop a trailing slash from the server address
        val lastIndex = serverAddr.lastIndexOf("/")
        // For example, "host/" becomes "host", so the path added below starts with exactly one
        // slash.
        if (lastIndex == serverAddr.length - 1 && serverAddr.isNotEmpty()) {
            serverAddr = serverAddr.substring(0, serverAddr.length - 1)
        }
        val finalUrl = String.format(
            "%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&deviceType=mobile",
            serverAddr,
            URLEncoder.encode(urlWithFileId, "UTF-8")
        )
        TaskManager.getMainExecutor().post(OpenUrlTask(activity, finalUrl, position))
    }
}
