/*
 * Task that opens a web file viewer for the URL, with an optional title and extension, using the
 * fragment's context.
 */
package im.xinda.youdu.ui.fragment

import app.dialog2.ActivityNavigator
import im.xinda.youdu.sdk.lib.task.Task

internal class ShowDialogTask(
    private val fragment: DocFragment,
    private val url: String,
    private val title: String?,
    private val ext: String?
) : Task() {
    override fun run() {
        ActivityNavigator.openWebFile(fragment.getContext(), url, title, ext)
    }
}
