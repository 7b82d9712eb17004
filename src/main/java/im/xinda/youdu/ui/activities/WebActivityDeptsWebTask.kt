/*
 * Delivers the department pairs to ydWebImpl.onDeptChooserResult for the current web view. Nothing
 * happens when there is no current web view or no ydWebImpl.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

class WebActivityDeptsWebTask(private val activity: WebActivity,
                                            private val list: MutableList<Pair<Long, String>>) : Task() {

    override fun run() {
        val currentWebView = activity.currentWebView
        if (currentWebView != null) {
            activity.ydWebImpl?.onDeptChooserResult(currentWebView, list)
        }
    }
}
