/*
 * Opens the given URL through AppNavigator, using the chat activity's context.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

import app.chat.view.AppNavigator

internal class InvokeContextTask(
    private val activity: ChatActivity,
    private val url: String
) : Task() {

    override fun run() {
        AppNavigator.openUrl(activity.context, url)
    }
}
