/*
 * Checks the URL held in the shared ref and, only when the check returns "success", posts
 * MobileBindSuccess to the main executor. Otherwise it logs an error and turns the fragment's
 * workbench mode off.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.HttpRequester
import kotlin.jvm.internal.Ref

internal class MobileBindCheck(private val ref: Ref.ObjectRef<String>, private val fragment: WorkFragment) : Task() {

    override fun run() {
        val checkMobileBindUrl = HttpRequester.checkUrlAvailable("url", ref.element)
        Logger.debug("mobile bind url is invalid" + checkMobileBindUrl)
        // Any other result, null included, takes the else branch.
        if ("success" == checkMobileBindUrl) {
            TaskManager.getMainExecutor().post(MobileBindSuccess(fragment, ref))
        } else {
            Logger.error("mobile bind url is invalid")
            fragment.workbenchMode = false
        }
    }
}
