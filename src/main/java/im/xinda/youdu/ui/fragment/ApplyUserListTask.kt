/*
 * Task that hands an already built list of chosen users to the fragment's web bridge, as the
 * chooser result for the current web view.
 */
package im.xinda.youdu.ui.fragment

import app.jsbridge.InteractWebBridge as WebBridge
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.ui.web.YDWebView

internal class ApplyUserListTask(
    private val fragment: DocFragment,
    private val users: ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>
) : Task() {
    override fun run() {
        val bridge: WebBridge = fragment.nativeBridge!!
        val tView: YDWebView = fragment.getCurrentWebView()!!
        bridge.onUserChooserResult(tView, this.users)
    }
}
