/*
 * Applies a loaded message page to ChatActivity, where a loadMoreFlag of zero means the first load
 * and any other value means loading more. An empty first load only sets firstLoad. An empty
 * load-more sets endMsgId to the session's firstMsgId and loads history instead.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class UpdateMsgListTask(
    private val activity: ChatActivity,
    private val list: List<ChatMsgInfo>,
    private val loadMoreFlag: Long
) : Task() {

    override fun run() {
        activity.hasMoreHistory = true
        if (list.isEmpty()) {
            if (loadMoreFlag == 0L) {
                activity.firstLoad = true
                return
            }
            val sessionInfo = activity.sessionInfo!!
            activity.endMsgId = sessionInfo.firstMsgId
            activity.loadHistory(true)
        } else {
            if (loadMoreFlag == 0L) {
                // For example, a first item with id 50 gives a startMsgId of 49.
                activity.startMsgId = list[0].msgId - 1
            } else {
                activity.endMsgId = list[list.size - 1].msgId
            }
            activity.updateMsgInfos(
                false,
                loadMoreFlag != 0L,
                activity.startMsgId,
                activity.endMsgId,
                list
            )
        }
    }
}
