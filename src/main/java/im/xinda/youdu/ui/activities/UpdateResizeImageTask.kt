/*
 * Passes an image key and path to the chat activity's updateResizeImage; type 2 sets its flag and
 * every other type clears it.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

class UpdateResizeImageTask(
    private val activity: ChatActivity,
    private val key: String,
    private val path: String,
    private val type: Int) : Task() {
    protected override fun run() {
        activity.updateResizeImage(key, path, type == 2)
    }
}
