/*
 * Task that hands a finished member list to ChatDetailActivity.bindChatMemberView; loadMembers
 * posts it on the main executor.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.UIPeopleInfo
import im.xinda.youdu.sdk.lib.task.Task
import java.util.ArrayList

internal class BindMembersTask(private val activity: ChatDetailActivity,
                               private val list: ArrayList<UIPeopleInfo>) : Task() {

    override fun run() {
        activity.bindChatMemberView(list)
    }

}
