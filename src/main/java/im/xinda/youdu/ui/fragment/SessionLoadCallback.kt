/*
 * Callback for session loading that records whether loading succeeded and then refreshes the
 * fragment with the list given at construction.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.item.UISessionInfo
import im.xinda.youdu.sdk.utils.TaskCallback

class SessionLoadCallback(private val fragment: SessionFragment, list: MutableList<UISessionInfo>) : TaskCallback<Any?>
     {
    private var list: List<UISessionInfo>

        init {
            this.list = list
        }

    override fun onFinished(result: Any?) {
        // A null result counts as failure, and a non-Boolean result throws on the cast.
        handleResult(result as Boolean?)
    }

    private fun handleResult(loaded: Boolean?) {
        fragment.setLoadSuccess(loaded==true)
        fragment.refreshSessions(list)
    }
}
