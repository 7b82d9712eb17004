/*
 * Shows an alert in the fragment's context with the given title, message and button text.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import app.dialog.AlertHelper

class ShowAlertTask(
  private val fragment: DocFragment,
  private val title: String,
  private val message: String,
  private val buttonText: String)
  : Task() {
  override fun run() {
    AlertHelper.showAlert(fragment.context, title, message, buttonText, null)
  }
}
