/*
 * Delivers the collected user property lists, keyed by group id, to the current web view through
 * the fragment's bridge. Both the bridge and the web view must be non-null.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import kotlin.Pair

class PushUserListTask(private val fragment: WorkFragment, private val list: ArrayList<Pair<Long, ArrayList<Pair<String, String?>>>>)
    : Task() {

    override fun run() {
        fragment.youduBridge!!.onUserChooserResult(fragment.getCurrentWebView()!!, list)
    }
}
