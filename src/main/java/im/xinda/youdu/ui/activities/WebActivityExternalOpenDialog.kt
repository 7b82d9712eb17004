/*
 * Asks the user, through the activity's confirm dialog, whether to open a url in another app. If
 * they pick the open button, an ACTION_VIEW intent is started for that url. The dialog callback
 * passes the pressed button's label to openUrlAfterConfirm, which makes the choice.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.net.Uri
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.R.string as StringRes

internal class WebActivityExternalOpenDialog(
        private val activity: WebActivity,
        private val client: WebActivity.YDWebViewClient,
        private val url: String
) {

    fun run() {
    val confirmButton = activity.getString(StringRes.dialog_open)
    val cancelButton = activity.getString(StringRes.dialog_cancel)
    activity.showConfirmDialog(
        activity.getString(StringRes.open_in_other_app_prompt, LanguageUtil.getAppName()),
        { userInput -> openUrlAfterConfirm(activity, client, url, userInput) },
        confirmButton,
        cancelButton
    )
  }

    companion object {

    private fun openUrlAfterConfirm(activity: WebActivity, client: WebActivity.YDWebViewClient, url: String, userInput: String) {
        // The client's externalOpenTask flag is cleared on either answer, before the label is
        // checked.
        client.externalOpenTask = false
        // The choice is recognised by comparing the label with the dialog_open string, which is
        // the same text given as the confirm button.
        if (userInput == activity.getString(StringRes.dialog_open)) {
            val intent: Intent
            try {
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                activity.getContext().startActivity(intent)
            } catch (e: Exception) {
                // Failures, such as no app being able to handle the url, are logged together with
                // the url and not rethrown.
                Logger.error("$e,url:$url")
            }

        }
    }
  }
}
