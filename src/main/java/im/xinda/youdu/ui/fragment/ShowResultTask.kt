/*
 * Shows the result of the tag replacement. A nonzero code puts that code into the error view and
 * shows the container, while code 0 loads the returned string as the page URL.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import android.view.View
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.R.string as StringRes

class ShowResultTask(
    private val pair: Pair<Int, String>,
    private val fragment: WorkFragment
) : Task() {

    public override fun run() {
        // A null code also counts as failure; for example, code 5 shows load_error_code filled
        // with 5.
        if (pair.first == null || pair.first != 0) {
            fragment.errorView!!.text = fragment.getString(StringRes.load_error_code, pair.first.toString() + "")
            fragment.getWebContainer()!!.visibility = View.VISIBLE
        } else {
            fragment.loadPageUrl(pair.second)
        }
    }
}
