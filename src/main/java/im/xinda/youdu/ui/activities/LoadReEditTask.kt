/*
 * Fetches the saved re-edit data for a message. If the data names a referenced message, it
 * resolves that message into a ChatMsgInfo. ApplyReEditTask then fills the input on the main
 * executor.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.UIReferenceInfo
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.UIModel

internal class LoadReEditTask(
    private val msgId: Long,
    private val activity: ChatActivity
) : Task() {

    override fun run() {
        // With no saved pair there is nothing to restore, so no task is posted.
        val pair = YDApiClient.getModelManager().collectionModel.getReEditPair(msgId) ?: return
        val info = if (pair.second != null) {
            YDApiClient.getModelManager().msgModel
                .findMessageInfo((pair.second as UIReferenceInfo).sessionId, (pair.second as UIReferenceInfo).msgId)
                ?.let { UIModel.toChatMsgInfo(it, activity) }
        } else {
            null
        }
        TaskManager.getMainExecutor().post(ApplyReEditTask(activity, pair, info))
    }
}
