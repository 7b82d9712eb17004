/*
 * Dialog button handler that calls exitSession on the activity only when the pressed button's name
 * equals the localized confirm string; other buttons do nothing.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.R.string as StringRes

internal class ExitSessionClickListener(private val activity: ChatDetailActivity) : DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        if (activity.getString(StringRes.confirm) == buttonName) {
            activity.exitSession()
        }
    }
}
