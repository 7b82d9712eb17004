/*
 * Passes the text through YDOtherModel.autoReplaceTag and posts the resulting pair to the main
 * executor as a ShowResultTask. That task either shows an error or loads the returned page.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDOtherModel

class AutoReplaceTagTask(private val text: String, private val fragment: WorkFragment): Task() {

    public override fun run() {
        val ret = YDOtherModel.autoReplaceTag(text)
        val executor = TaskManager.getMainExecutor()
        executor.post(ShowResultTask(ret, fragment))
    }
}
