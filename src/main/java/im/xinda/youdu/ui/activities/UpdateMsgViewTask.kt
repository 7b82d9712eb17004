/*
 * Adds a prepared message to ChatActivity and records its URL links, and first shows a new-message
 * tip when the conditions below hold.
 */
package im.xinda.youdu.ui.activities

import android.text.SpannableStringBuilder

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.utils.DisplayUtils

internal class UpdateMsgViewTask(
    private val showSender: Boolean,
    private val activity: ChatActivity,
    private val isLatest: Boolean,
    private val isHistory: Boolean,
    private val msgInfo: MessageInfo,
    private val builder: SpannableStringBuilder?,
    private val chatMsgInfo: ChatMsgInfo
) : Task() {

    override fun run() {
        // The tip needs the sender shown, a latest message that is not from history, no scroll to
        // the bottom in progress, an unlocked screen, and lastVisiblePosition + 6 < itemCount;
        // e.g. a last visible position of 10 needs at least 17 items.
        if (showSender &&
            !activity.isScrollingToBottom &&
            isLatest &&
            !isHistory &&
            activity.lastVisiblePosition + 6 < activity.chatAdapter!!.itemCount &&
            !DisplayUtils.isScreenLocked()
        ) {
            activity.showTip(msgInfo.msgId, builder)
        }
        activity.addNewMsg(chatMsgInfo, msgInfo, isLatest)
        activity.addUrlLinkArr(chatMsgInfo)
    }
}
