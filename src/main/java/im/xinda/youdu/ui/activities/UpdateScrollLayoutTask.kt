/*
 * Wraps one layout change as a Task, which sets the activity's scroll view layout params when run.
 */
package im.xinda.youdu.ui.activities

import android.widget.LinearLayout

import im.xinda.youdu.sdk.lib.task.Task

internal class UpdateScrollLayoutTask(private var activity: SMSSendActivity, private val params: LinearLayout.LayoutParams?) : Task() {

    override fun run() {
        activity.scrollView.layoutParams = params
    }


}
