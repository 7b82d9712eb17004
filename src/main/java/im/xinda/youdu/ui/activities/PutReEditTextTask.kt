/*
 * Saves a message's revoke text under its id for later re-editing, but only when the message is
 * marked re-editable.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class PutReEditTextTask(
    private val info: ChatMsgInfo
) : Task() {

    override fun run() {
        if (info.isReEditable) {
            YDApiClient.getModelManager().collectionModel.putReEditText(info.msgId, info.revokeText)
        }
    }
}
