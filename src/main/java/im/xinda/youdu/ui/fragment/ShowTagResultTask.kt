/*
 * Main-thread step after tag replacement. Status 0 loads the URL through the fragment; otherwise
 * the code is shown with the error format string and the loading container is made visible.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import android.view.View
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.R.string as StringIds

internal class ShowTagResultTask(
    private val pair: Pair<Int, String>,
    private val fragment: DocFragment
) : Task() {
    public override fun run() {
        if (pair.first == 0) fragment.loadUrl(pair.second)
        else {
            fragment.statusView!!.text = fragment.getString(StringIds.errorCodeFormat, "" + pair.first)
            fragment.getLoadingContainer()!!.visibility = View.VISIBLE
        }
    }
}
