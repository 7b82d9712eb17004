/*
 * Queries the stored messages of a session between two ids, converts them, and applies them on the
 * UI thread as a history load.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class LoadHistoryMsgTask(
    private val sessionId: String,
    private val beginMsgId: Long,
    private val endMsgId: Long,
    private val activity: ChatActivity
) : Task() {

    override fun run() {
        val infos = YDApiClient.getModelManager().msgModel
            .synQueryMsg(sessionId, beginMsgId - 1, endMsgId)
        val pair = activity.convertMessages(infos)
        // convertMessages returns a pair, and only its second part is used, cast to a ChatMsgInfo
        // list.
        val list = pair.second as List<ChatMsgInfo>
        activity.runOnUiThread {
            activity.updateMsgInfos(true, true, beginMsgId, endMsgId, list)
        }
    }
}
