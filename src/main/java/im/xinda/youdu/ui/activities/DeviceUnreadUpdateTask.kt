/*
 * Marks AccountSafetyActivity's device list row (group 2, item 0) selected per the unread result,
 * then refreshes.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

internal class DeviceUnreadUpdateTask(private val activity: AccountSafetyActivity, private val result: Boolean) : Task() {

    override fun run() {
        val item = activity.groups[2].getItem(0)
        item.isSelected = result
        activity.adapter?.notifyDataSetChanged()
    }

}
