/*
 * Task that, when run, acts on a user screen. The secondary constructors bind both of its actions
 * to a UserActivity or a UserSettingActivity.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

class AddFreqUserTask private constructor(
    private val success: Boolean,
    private val redraw: () -> Unit,
    private val resync: () -> Unit
) : Task() {
    constructor(success: Boolean, activity: UserActivity) :
        this(success, { activity.adapter?.notifyDataSetChanged() }, { activity.stateCallback() })

    internal constructor(succeeded: Boolean, activity: UserSettingActivity) :
        this(succeeded, { activity.adapter?.notifyDataSetChanged() }, { activity.stateCallback() })

    override fun run() {
        // Success redraws the adapter, or does nothing if the adapter is null; failure runs
        // stateCallback instead.
        if (success) {
            redraw()
        } else {
            resync()
        }
    }
}
