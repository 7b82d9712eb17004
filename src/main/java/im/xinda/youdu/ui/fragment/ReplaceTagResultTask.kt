/*
 * Background task that resolves tags in the text with autoReplaceTag, then posts the status and
 * URL pair to ShowTagResultTask on the main thread.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDOtherModel

internal class ReplaceTagResultTask(private val text: String, private val fragment: DocFragment) :
    Task() {
    public override fun run() {
        val pair: Pair<Int, String> = YDOtherModel.autoReplaceTag(text)
        TaskManager.getMainExecutor().post(ShowTagResultTask(pair, fragment))
    }
}
