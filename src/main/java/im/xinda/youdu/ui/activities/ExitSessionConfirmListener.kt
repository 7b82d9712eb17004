/*
 * Dialog listener that leaves the chat session through the activity.
 */
package im.xinda.youdu.ui.activities

import app.dialog.ConfirmListener
import im.xinda.youdu.R.string as StringRes

class ExitSessionConfirmListener(private val activity: ChatDetailActivity) : ConfirmListener {

    override fun onClick(buttonName: String) {
        // The pressed button is matched by its displayed label, so any other button, such as a
        // cancel, does nothing.
        if (activity.getString(StringRes.confirm) == buttonName)
            activity.exitSession()
    }
}
