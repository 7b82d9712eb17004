/*
 * Dismisses the activity's session when a confirm dialog reports that its confirm button was
 * clicked.
 */
package im.xinda.youdu.ui.activities

import app.dialog.ConfirmListener

import uikit.R

class DismissSessionListener(internal var activity: SessionManageActivity) : ConfirmListener {

    override fun onClick(buttonName: String) {
        // Buttons are matched by localized label text, so any other button does nothing.
        if (activity.getString(R.string.dialog_confirm) == buttonName) {
            //yes, dismiss it
            activity.dismissSession()
        }
    }
}
