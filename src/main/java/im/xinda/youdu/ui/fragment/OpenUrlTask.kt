/*
 * Asks the user, through a confirm dialog whose prompt names the app, whether to open a URL
 * outside the app. On confirm, it starts an ACTION_VIEW intent for that URL.
 */
package im.xinda.youdu.ui.fragment

import android.content.Intent
import android.net.Uri
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.R.string as StringRes

class OpenUrlTask(
    private val fragment: WorkFragment,
    private val pageClient: WorkFragment.PageClient,
    private val url: String
) : Task() {

    private fun handleUrlOpenChoice(
            pageClient: WorkFragment.PageClient, fragment: WorkFragment, url: String, buttonName: String
    ) {
                // The page client's urlHandling flag is cleared whichever button was pressed,
                // before the choice is checked.
                pageClient.urlHandling = false
                // The choice is read by comparing the button text with the same confirm string
                // that run passes as the positive label.
                if (buttonName == fragment.getString(StringRes.confirm)) {
                    try {
                        // If starting the activity fails, for instance when no app handles the
                        // URI, the error is only logged together with the URL.
                        fragment.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
                    } catch (e: Exception) {
                        Logger.error(e.toString() + ",url:" + url)
                    }

                }
            }

    public override fun run() {
        fragment.showConfirmDialog(fragment.getString(StringRes.open_external_prompt, LanguageUtil.getAppName())
                , DialogButtonClick {
                buttonName -> handleUrlOpenChoice(pageClient, fragment, url, buttonName)
            }, fragment.getString(StringRes.confirm), fragment.getString(StringRes.cancel))
    }

}
