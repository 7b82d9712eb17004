/*
 * Opens a url through AppNavigator with the activity's context, passing the optional title and the
 * data string as given.
 */
package im.xinda.youdu.ui.activities

import app.chat.view.AppNavigator
import im.xinda.youdu.sdk.lib.task.Task

class WebActivityOpenUrlTask(private val activity: WebActivity, private val url: String, private val title: String?, private val data: String) : Task() {

    override fun run() {
        AppNavigator.openUrl(activity.getContext(), url, title, data)
    }
}
