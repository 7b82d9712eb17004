/*
 * Prepares the view data for one incoming message and hands it to UpdateMsgViewTask on the main
 * executor. It converts the MessageInfo to a ChatMsgInfo. Only when the sender should be shown
 * does it build a styled "sender: text" preview; otherwise the builder stays null.
 */
package im.xinda.youdu.ui.activities

import android.text.SpannableStringBuilder

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.SpannableStringParser

import app.activity.SdkBootstrap

internal class BuildMsgViewTask(
    private val msgInfo: MessageInfo,
    private val activity: ChatActivity,
    private val showSender: Boolean,
    private val isLatest: Boolean,
    private val isHistory: Boolean
) : Task() {

    override fun run() {
        val chatMsgInfo = UIModel.toChatMsgInfo(msgInfo, activity)
        var builder: SpannableStringBuilder? = null
        if (showSender) {
            val text = UIModel.getOrgDisplayName(msgInfo.sender) + ": " +
                UIModel.messageInfoToString(msgInfo)
            builder = SpannableStringBuilder(text)
            SpannableStringParser().parse(
                SdkBootstrap.getAppContext(),
                text,
                builder
            )
        }
        // A null builder is fine here, because UpdateMsgViewTask passes it only to showTip, and
        // only when showSender is true.
        TaskManager.getMainExecutor().post(
            UpdateMsgViewTask(showSender, activity, isLatest, isHistory, msgInfo, builder, chatMsgInfo)
        )
    }
}
