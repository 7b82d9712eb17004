/*
 * Runs the ref's URL through YDOtherModel.autoReplaceTag, then hands the returned pair to
 * ShowH5UrlRetry on the main executor.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDOtherModel
import kotlin.jvm.internal.Ref

class ReplaceTagRetryTask(private val ref: Ref.ObjectRef<String>, private val fragment: WorkFragment) : Task() {

    public override fun run() {
        val h5Url = YDOtherModel.autoReplaceTag(ref.element)
        TaskManager.getMainExecutor().post(ShowH5UrlRetry(h5Url, fragment))
    }
}
