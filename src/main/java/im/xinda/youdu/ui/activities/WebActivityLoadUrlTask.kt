/*
 * Loads a url in the activity and records which button type the options menu should show.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

class WebActivityLoadUrlTask(private val activity: WebActivity,
                                           private val url: String,
                                           private val btn: Int): Task() {
            public override fun run() {
                activity.loadUrl(url)
                activity.btnType = btn
                // btnType is set before invalidateOptionsMenu, so the rebuilt menu reads the new
                // value.
                activity.invalidateOptionsMenu()
            }
        }
