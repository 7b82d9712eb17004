/*
 * Decides whether the error view shows. It is hidden unless the page failed or the url came out
 * empty.
 */
package im.xinda.youdu.ui.activities

import android.view.View
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.R.string as StringRes

class WebActivityErrorViewTask(private val activity: WebActivity) : Task() {
    public override fun run() {
        // Does nothing once the activity is finishing or has no error view.
        if (!activity.isFinishing && activity.errorView != null) {
            if (!activity.pageError && !activity.urlEmpty) {
                activity.errorView?.visibility = View.GONE
                return
            }
            if (activity.titleView != null) {
                // The title shows the stored errorCode inserted into the web_load_error_code
                // format string.
                activity.titleView!!.text = String.format(activity.getString(StringRes.web_load_error_code), activity.errorCode.toString())
            }
            activity.errorView?.visibility = View.VISIBLE
        }
    }
}
