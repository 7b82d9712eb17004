/*
 * Opens the given message HTML as a web file through AppNavigator, passing along the message id,
 * the optional OA data and the fragment's context.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import app.chat.view.AppNavigator

class SendMessageTask(
    private val fragment: WorkFragment,
    private val messageHtml: String,
    private val openMsgId: String,
    private val oaData: String?
) : Task() {

    override fun run() {
        AppNavigator.openWebFile(fragment.context, messageHtml, openMsgId, oaData)
    }

}
