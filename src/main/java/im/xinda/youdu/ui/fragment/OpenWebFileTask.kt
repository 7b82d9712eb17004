/*
 * Opens a web file with the given URL, name and value through the navigator, using the fragment's
 * context.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import app.dialog2.ActivityNavigator

class OpenWebFileTask(private val fragment: WorkFragment, private val url: String, private val name: String, private val value: String) : Task() {
    override fun run() = ActivityNavigator.openWebFile(fragment.context, url, name, value)
}
