/*
 * Dialog handler for an external link. It always clears the client's redirecting flag, and only on
 * the allow button opens the URL through an ACTION_VIEW activity.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import android.net.Uri
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.R.string as StringIds

internal class OpenUrlClickListener(
    private val viewClient: DocFragment.ViewClient,
    private val fragment: DocFragment,
    private val url: String
) : DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        viewClient.redirecting = false
        if (buttonName == fragment.getString(StringIds.allow)) try {
            val tUrl: Uri = Uri.parse(url)
            val intent: Intent = Intent(Intent.ACTION_VIEW, tUrl)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            Logger.error(e.toString() + ",url:" + url)
        }
    }
}
