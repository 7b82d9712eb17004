package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

internal class RemoveFreqUserTask(private val succeeded: Boolean, private val activity: UserSettingActivity) : Task() {

    override fun run() {
        // Success only redraws; failure restores the stored common-contact state.
        if (succeeded) {
            activity.adapter?.notifyDataSetChanged()
        } else {
            activity.stateCallback()
        }
    }
}
