/*
 * Applies the stored layout params to the activity's scroll view when the posted task runs.
 */
package im.xinda.youdu.ui.activities

import android.widget.LinearLayout

import im.xinda.youdu.sdk.lib.task.Task

class ScrollLayoutTask(private val activity: SMSSendActivity, private val params: LinearLayout.LayoutParams) : Task() {
    override fun run() {
        activity.scrollView.layoutParams = params
    }
}
