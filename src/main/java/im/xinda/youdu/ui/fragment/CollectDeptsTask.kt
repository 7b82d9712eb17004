/*
 * Turns the department ids that a chooser returned in the intent's SELECTED_DEPTIDS extra into id
 * and name pairs, looked up through the org model. It then posts them to the main executor as a
 * PushDeptListTask, which hands them to the web bridge.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AppSessionManager
import kotlin.Pair

class CollectDeptsTask(private val intent: Intent?, private val fragment: WorkFragment) : Task() {

    override fun run() {
        // The intent must be non-null and carry this extra as a list of longs; otherwise the !! or
        // the cast throws.
        val idList = this.intent!!.getSerializableExtra("SELECTED_DEPTIDS") as ArrayList<Long>
        val list = ArrayList<Pair<Long, String?>>()

        for (id in idList) {
            val dept = AppSessionManager.getAccountModel().orgModel.getDeptById(0, id)
            list.add(Pair(id, dept.deptName))
        }

        TaskManager.getMainExecutor().post(PushDeptListTask(fragment, list))
    }
}
