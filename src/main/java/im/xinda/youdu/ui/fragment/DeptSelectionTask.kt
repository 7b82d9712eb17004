/*
 * Turns the department ids returned in an Intent into id and name pairs, then posts the list to
 * the main executor, where DeptListPostTask delivers it to the web page.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.impl.YDApiClient
import java.util.ArrayList
import kotlin.Pair

class DeptSelectionTask(private val intent: Intent?, private val fragment: WorkFragment) : Task() {

    override fun run() {
        val ids = intent!!.getSerializableExtra("SELECTED_DEPTIDS") as ArrayList<Long?>

        val deptlist = ArrayList<Pair<Long?, String?>>()
        for (id in ids) {
            // Every lookup passes 0 as its first argument, and a null id in the list throws here.
            val dept = YDApiClient.getModelManager().orgModel.getDeptById(0, id!!)
            deptlist.add(Pair<Long?, String?>(id, dept.deptName))
        }

        (TaskManager.getMainExecutor().post(DeptListPostTask(fragment, deptlist)))
    }
}
