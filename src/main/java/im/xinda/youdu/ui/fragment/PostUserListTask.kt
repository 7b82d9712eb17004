/*
 * Hands the user detail list built by BuildUserListTask to the native bridge for the current web
 * view.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import kotlin.Pair

class PostUserListTask(private val fragment: DocFragment,
                       private val list: ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>) : Task() {

    override fun run() {
        fragment.nativeBridge!!.onUserChooserResult(fragment.getCurrentWebView()!!, list)
    }
}
