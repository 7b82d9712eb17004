/*
 * Runs on the main executor and passes the contact list to ydWebImpl for the current web view.
 * When there is no current web view, or ydWebImpl is null, the list is dropped.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

class WebActivityContactsWebTask(private val activity: WebActivity,
                                               private val list: MutableList<Pair<Long, List<Pair<String, String>>>>) : Task() {

    override fun run() {
        val currentWebView = activity.currentWebView
        if (currentWebView != null) {
            activity.ydWebImpl?.onUserChooserResult(currentWebView, list)
        }
    }
}
