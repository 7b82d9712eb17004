/*
 * Applies a loaded message batch to ChatActivity: when loading more it appends the filtered items,
 * otherwise it replaces the list, rebinds the view and schedules a highlight.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class ApplyMsgListTask(
    private val loadMore: Boolean,
    private val activity: ChatActivity,
    private val list: List<ChatMsgInfo>,
    private val count: Int
) : Task() {

    override fun run() {
        if (loadMore) {
            activity.removeFilteredInfos(list)
            if (list.isNotEmpty()) {
                activity.updateMsgInfos(true, false, activity.startMsgId, activity.endMsgId, list)
            }
        } else {
            activity.msgList = list
            activity.bindListView()
            activity.scheduleHighLight()
        }
        // Paging goes on whenever loading more, or when count covers the id span; e.g. start 100,
        // end 120 and count 20 qualify.
        if (loadMore || count >= activity.endMsgId - activity.startMsgId) {
            activity.hasMoreHistory = true
            activity.loadNextPage(list)
        }
    }
}
