package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDOtherModel

class PairFetchTask(private val text: String, private val fragment: WorkFragment) : Task() {
    public override fun run() {
        val pair = YDOtherModel.autoReplaceTag(text)
        // Posted to the main executor because ShowH5Url changes views.
        TaskManager.getMainExecutor().post(ShowH5Url(pair, fragment))
    }
}
