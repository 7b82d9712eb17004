/*
 * Hands a list of chosen department ids and names to the bridge for the fragment's current web
 * view.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import java.util.ArrayList
import kotlin.Pair

class DeptListPostTask(private val fragment: WorkFragment, private val depts: ArrayList<Pair<Long?, String?>>) : Task() {
    override fun run() {
        fragment.youduBridge!!.onDeptChooserResult(fragment.getCurrentWebView()!!, depts)
    }
}
