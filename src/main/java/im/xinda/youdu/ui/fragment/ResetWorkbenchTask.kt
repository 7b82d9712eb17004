/*
 * Switches the fragment into workbench mode after resetting the system workbench in the collection
 * model. It then stores and loads the URL held in the shared reference, which is read only when
 * run executes.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task
import kotlin.jvm.internal.Ref

class ResetWorkbenchTask(
    private val fragment: WorkFragment,
    private val urlRef: Ref.ObjectRef<String>
) : Task() {

    public override fun run() {
        fragment.let {
            // This runs only when neither workbench mode nor an HTML app is active, and setting
            // workbenchMode first makes any later run do nothing.
            if (!it.workbenchMode && !it.htmlAppActive) {
                it.workbenchMode = true
                YDApiClient.getModelManager().collectionModel.resetSysWorkbench()
                it.htmlAppUrl = urlRef.element
                it.loadHtmlApp(urlRef.element)
            }
        }
    }
}
