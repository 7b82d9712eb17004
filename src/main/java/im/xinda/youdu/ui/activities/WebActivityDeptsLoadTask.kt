/*
 * Reads the SELECTED_DEPTIDS extra and pairs each department id with its name from the org model,
 * keeping the selection order. The pairs are posted to the main executor as a
 * WebActivityDeptsWebTask.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.AppSessionManager
import java.util.ArrayList

class WebActivityDeptsLoadTask(private val intent: Intent?, private val activity: WebActivity) : Task() {

        override fun run() {
            val deptIds = intent?.getSerializableExtra("SELECTED_DEPTIDS") as ArrayList<Long>?
            val list = ArrayList<Pair<Long, String>>()
            // The extra must be present, because the `!!` throws otherwise.
            for (deptId in deptIds!!) {
                val selectedDept = AppSessionManager.getAccountModel().getOrgModel().getDeptById(0, deptId!!.toLong())
                list.add(Pair(deptId, selectedDept.deptName))
            }
            TaskManager.getMainExecutor().post(WebActivityDeptsWebTask(activity, list))
        }
}
