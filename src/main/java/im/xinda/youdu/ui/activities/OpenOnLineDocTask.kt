/*
 * Builds the address for an online-document button and hands it to WebActivity for loading. It
 * reads the button's JSON entry at index and fills the token and file-id placeholders in its url.
 * It then wraps the result as an encoded redirect parameter of the server's openurl endpoint and
 * posts a WebActivityLoadUrlTask to the main executor.
 */
package im.xinda.youdu.ui.activities

import android.net.Uri
import android.widget.Toast
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.ApiWrapper

/**
 * index selects the entry in onLineDocBtnCfgBtns and is passed on to WebActivityLoadUrlTask.
 */
class OpenOnLineDocTask(private val index: Int, private val activity: WebActivity) : Task() {
    public override fun run() {
        val jsonObject = YDApiClient.modelManager.settingModel.onLineDocBtnCfgBtns.getJSONObject(index)
        // With no entry at index, a toast is shown and nothing is posted.
        if (jsonObject == null) {
            Toast.makeText(activity.activityContext, "文档信息获取失败！", Toast.LENGTH_LONG).show()
            return
        }

        val url = jsonObject.getString("url")
        val token = YDApiClient.modelManager.otherModel.identifyToken
        // The backslash stops Kotlin from reading $TOKEN as a string template, so the literal
        // placeholder is replaced.
        var urlEx = url.replace("\$TOKEN\$", token)

        val attachment = WebActivity.chatMsgInfo?.onLineDocInfo
        val fileId = attachment?.fileId

        // With no chat message or document info, the placeholder becomes empty rather than staying
        // in the URL.
        urlEx = urlEx.replace("\$YOUDU_FILE_ID\$", fileId ?: "")

        var addr = ApiWrapper.getInstance().getServerAddr("jgapp")
        // strip a trailing slash from the server address
        if (addr.lastIndexOf("/") == addr.length - 1 && addr.length != 0) {
            addr = addr.substring(0, addr.length - 1)
        }

        val formatUrlTemplate = "%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&devtype=android&deviceType=mobile"
        // Uri.encode escapes the whole inner URL, so its own ?, & and = stay inside redirect
        // instead of splitting the outer query.
        val formatUrl = String.format(formatUrlTemplate, addr, Uri.encode(urlEx))

        TaskManager.getMainExecutor().post(WebActivityLoadUrlTask(activity, formatUrl, index))
    }

}
