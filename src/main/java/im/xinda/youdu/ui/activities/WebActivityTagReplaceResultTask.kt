/*
 * Applies the result of tag replacement. A first value of 0 means success, and the second value is
 * then loaded as the url.
 */
package im.xinda.youdu.ui.activities

import android.util.Pair
import android.view.View
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.R.string as StringRes

class WebActivityTagReplaceResultTask(private val pair: Pair<Int, String>, private val activity: WebActivity) : Task() {

            public override fun run() {
                if (pair.first == 0) {
                    activity.loadUrl(pair.second)
                } else {
                    // Any other first value is shown as the error code. urlEmpty is set so that
                    // WebActivityErrorViewTask keeps the error view visible.
                    activity.urlEmpty = true
                    if (activity.titleView != null) {
                        activity.titleView!!.text = activity.getString(StringRes.web_load_error_code, pair.first.toString())
                    }
                    activity.errorView?.visibility = View.VISIBLE
                }
            }
}
