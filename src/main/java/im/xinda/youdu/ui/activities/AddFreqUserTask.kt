package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

/**
 * Runs on the main executor after a common-contact add. Success only redraws; failure resyncs the
 * switch.
 */
class AddFreqUserTask(private val success: Boolean, private val activity: UserActivity) : Task() {
    override fun run() {
        if (success) {
            activity.adapter?.notifyDataSetChanged()
        } else {
            activity.stateCallback()
        }
    }
}
