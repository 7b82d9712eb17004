/*
 * Performs the same tag replacement as ReplaceTagResultTask, but posts the result to
 * LoadTagUrlTask, which silently ignores a nonzero status.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDOtherModel

internal class ReplaceTagTask(private val text: String, private val fragment: DocFragment) :
    Task() {
    public override fun run() {
        val pair: Pair<Int, String> = YDOtherModel.autoReplaceTag(text)
        TaskManager.getMainExecutor().post(LoadTagUrlTask(pair, fragment))
    }
}
