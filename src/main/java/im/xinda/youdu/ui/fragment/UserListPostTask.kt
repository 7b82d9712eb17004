/*
 * Hands the chosen users, each an id with a list of key and value fields, to the bridge for the
 * fragment's current web view.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import java.util.ArrayList
import kotlin.Pair

class UserListPostTask(private val fragment: WorkFragment, private val users: ArrayList<Pair<Long?, ArrayList<Pair<String, String>>>>) : Task() {
    override fun run() {
        fragment.youduBridge!!.onUserChooserResult(fragment.getCurrentWebView()!!, users)
    }
}
