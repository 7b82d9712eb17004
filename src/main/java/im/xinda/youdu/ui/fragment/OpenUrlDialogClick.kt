/*
 * Handles the dialog that asks whether to open a URL in another app.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import android.net.Uri
import im.xinda.youdu.R.string as StringIds
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.ui.dialog.DialogButtonClick

internal class OpenUrlDialogClick(private val pageClient: WorkFragment.PageClient, private val fragment: WorkFragment, private val url: String) : DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        // Cleared on every button, including cancel, before the name is checked.
        pageClient.urlHandling = false
        // Only the OK button opens the URL, through an ACTION_VIEW intent.
        if (buttonName == fragment.getString(StringIds.ok)) {
            try {
                val action: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                fragment.startActivity(action)
            } catch (e: Exception) {
                Logger.error("$e,url:$url")
            }
        }
    }
}
