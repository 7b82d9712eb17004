/*
 * Lets suspending code show the external-open dialog. run switches to the main dispatcher before
 * building and running the dialog, and the caller resumes in its own context when that returns.
 */
package im.xinda.youdu.ui.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WebActivityExternalOpenLoader(
    private val activity: WebActivity,
    private val client: WebActivity.YDWebViewClient,
    private val url: String
) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            WebActivityExternalOpenDialog(activity, client, url).run()
        }
    }
}
