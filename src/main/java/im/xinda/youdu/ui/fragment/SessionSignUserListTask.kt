/*
 * Task that calls the state model's signUserListStateForActivity with the fragment's tag and user
 * list.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task

class SessionSignUserListTask(private val fragment: SessionFragment) :
Task()
     {
    override fun run() {
        YDApiClient.getModelManager().stateModel
            .signUserListStateForActivity(fragment.tag, fragment.userList) { result: Boolean? ->
                onUserListSigned(result)
            }
    }

    // the sign result is not used
    private fun onUserListSigned(result: Boolean?) {}

}
