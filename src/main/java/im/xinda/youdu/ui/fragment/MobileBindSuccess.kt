/*
 * Loads the ref's URL as the fragment's HTML app after a passed URL check, and resets the system
 * workbench first.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task
import kotlin.jvm.internal.Ref

class MobileBindSuccess(private val fragment: WorkFragment, private val ref: Ref.ObjectRef<String>) : Task() {

    public override fun run() {
        // Does nothing when workbench mode is already on or an HTML app is active.
        if (!fragment.workbenchMode && !fragment.htmlAppActive) {
            fragment.workbenchMode = true
            YDApiClient.getModelManager().collectionModel.resetSysWorkbench()
            fragment.htmlAppUrl = ref.element
            fragment.loadHtmlApp(ref.element)
        }
    }
}
