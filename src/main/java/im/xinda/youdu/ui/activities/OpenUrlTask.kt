/*
 * Opens an online-document URL with AppNavigator for the ChatMsgInfo at position in msgList,
 * passing fixed zero, empty and true extra arguments.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

import app.chat.view.AppNavigator

internal class OpenUrlTask(
    private val activity: ChatActivity,
    private val url: String,
    private val position: Int
) : Task() {

    override fun run() {
        AppNavigator.openOnlineDoc(
            activity,
            url,
            activity.msgList!![position] as ChatMsgInfo,
            0,
            0,
            "",
            true
        )
    }
}
