/*
 * Stores the given message list as the activity's atMsgs, replacing any list it held before.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class SetMsgListTask(
    private val activity: ChatActivity,
    private val list: List<ChatMsgInfo>
) : Task() {

    override fun run() {
        activity.atMsgs = list
    }
}
