/*
 * Acts on a pair of status code and string. Code 0 loads the string as a page URL, and any other
 * code shows the error container with that code in the tip.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import android.view.View
import im.xinda.youdu.R.string as StringIds
import im.xinda.youdu.sdk.lib.task.Task

class PairUiTask(private val pair: Pair<Int, String>, private val fragment: WorkFragment) : Task() {
    public override fun run() = when (pair.first) {
        0 -> fragment.loadPageUrl(pair.second)
        else -> {
            fragment.errorView!!.text = fragment.getString(StringIds.error_page_tips, pair.first.toString() + "")
            fragment.getWebContainer()!!.visibility = View.VISIBLE
        }
    }
}
