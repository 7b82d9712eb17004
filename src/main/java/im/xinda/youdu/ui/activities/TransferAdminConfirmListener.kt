/*
 * Dialog listener that opens member selection for handing over the admin role, but only when the
 * pressed button's label equals the go-to-transfer string.
 */
package im.xinda.youdu.ui.activities

import app.dialog.ConfirmListener
import app.chat.IntentNavigator
import im.xinda.youdu.R.string as StringRes

class TransferAdminConfirmListener(private val activity: ChatDetailActivity) : ConfirmListener {

    override fun onClick(buttonName: String) {
        if (activity.getString(StringRes.go_to_transfer) == buttonName)
            // Passes the current session id, the transfer-admin title, false, and the activity's
            // SELECT_AT constant; any other button does nothing.
            IntentNavigator.gotoSelectMember(
                activity.context,
                activity.sessionInfo.getSessionId(),
                activity.getString(StringRes.transfer_admin),
                false,
                ChatDetailActivity.SELECT_AT
            )
    }
}
