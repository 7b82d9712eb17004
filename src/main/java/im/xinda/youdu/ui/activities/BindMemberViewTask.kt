/*
 * When run as a Task, hands the member list given at construction to the activity's
 * bindChatMemberView.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.item.UIPeopleInfo
import java.util.ArrayList

class BindMemberViewTask(
        private val activity: ChatDetailActivity,
        private val list: ArrayList<UIPeopleInfo>
) : Task() {

    override fun run() {
        activity.bindChatMemberView(list)
    }
}
