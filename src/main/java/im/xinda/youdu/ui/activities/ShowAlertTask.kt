/*
 * Runs as a task that shows an alert with the given text on the current activity.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.lib.task.Task

import app.activity.SdkBootstrap

import app.dialog.AlertHelper

internal class ShowAlertTask(
    private val text: String
) : Task() {

    override fun run() {
        // The activity is looked up when the task runs, not when it is created.
        AlertHelper.showAlert(SdkBootstrap.getCurrentActivity(), "", text, null)
    }
}
