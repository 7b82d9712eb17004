/*
 * Dialog button handler for the transfer prompt: when the pressed button equals the localized
 * transfer string, it opens member selection with request code SELECT_AT, which
 * ChatDetailActivity.onActivityResult turns into a confirmation and a transferAdmin call.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.ui.dialog.DialogButtonClick
import app.chat.view.AppNavigator
import im.xinda.youdu.R.string as StringRes

internal class TransferAdminClickListener(private val activity: ChatDetailActivity) : DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        if (activity.getString(StringRes.transfer) == buttonName) {
            AppNavigator.gotoSelectMember(activity.context, activity.sessionInfo.sessionId,
                    activity.getString(StringRes.transfer_admin), false,
                    ChatDetailActivity.SELECT_AT)
        }
    }
}
