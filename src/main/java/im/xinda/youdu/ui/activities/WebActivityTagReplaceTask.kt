/*
 * Runs YDOtherModel.autoReplaceTag on the url, which may be null. It then posts the resulting code
 * and url pair to the main executor as a WebActivityTagReplaceResultTask.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDOtherModel

class WebActivityTagReplaceTask(private val url: String?, private val activity: WebActivity) : Task() {

    public override fun run() {
        val pair = YDOtherModel.autoReplaceTag(url)
        TaskManager.getMainExecutor().post(WebActivityTagReplaceResultTask(pair, activity))
    }
}
