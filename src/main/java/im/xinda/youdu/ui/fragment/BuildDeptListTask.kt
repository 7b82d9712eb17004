/*
 * Turns the department ids in the intent's "SELECTED_DEPTIDS" extra into (id, name) pairs by
 * looking each one up in the org model. It then posts a PostDeptListTask on the main executor,
 * which hands the list to the fragment's web bridge.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.impl.YDApiClient
import kotlin.Pair

class BuildDeptListTask(private val intent: Intent?,
                        private val fragment: DocFragment) : Task() {

    override fun run() {
        val pairList = intent!!.getSerializableExtra("SELECTED_DEPTIDS") as ArrayList<Long>
        val list = ArrayList<Pair<Long, String>>()
        // Output keeps the input order, and duplicate ids give duplicate pairs.
        for (deptId in pairList) {
            val dept = YDApiClient.getModelManager().orgModel.getDeptById(0, deptId)
            list.add(Pair(deptId, dept.deptName))
        }
        TaskManager.getMainExecutor().post(PostDeptListTask(fragment, list))
    }

}
