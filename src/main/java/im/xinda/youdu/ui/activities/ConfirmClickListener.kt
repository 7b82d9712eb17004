/*
 * Confirm-dialog listener that starts a single session using the user activity's gid.
 */
package im.xinda.youdu.ui.activities

import app.dialog.ConfirmListener
import im.xinda.youdu.sdk.impl.YDApiClient
import resources.R

class ConfirmClickListener(private val activity: UserActivity) : ConfirmListener {

    override fun onClick(buttonName: String) {
        // Only the OK label matches; any other button name does nothing.
        if (buttonName == activity.getString(R.string.ok)) {
            activity.showLoading(true)
            YDApiClient.modelManager.sessionModel
                    .createSingleSession(activity.gid)
        }
    }
}
