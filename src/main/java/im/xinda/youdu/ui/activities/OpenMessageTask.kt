/*
 * Jumps the chat to a message: a missing or deleted message shows a "message not found" hint, and
 * otherwise the id becomes the anchor and the list scrolls to it.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.R.string as StringRes

class OpenMessageTask(private val info: MessageInfo?, private val activity: ChatActivity,
    private val messageId: Long) : Task() {
    public override fun run() {
        if (null == info || info.isDeleted) {
            activity.showHint(activity.getString(StringRes.message_not_found), false)
        } else {
            activity.anchorMsgId = messageId
            activity.scrollToMessage(messageId)
        }
    }
}
