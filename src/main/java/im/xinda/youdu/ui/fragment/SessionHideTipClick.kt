/*
 * Dialog button handler that, when the pressed button's label matches the no_hint string, saves a
 * setting to stop showing the session-hide tip.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.R.string as StringIds
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.ui.dialog.DialogButtonClick

class SessionHideTipClick(private val fragment: SessionFragment) :
    DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        if (buttonName == fragment.getString(StringIds.no_hint)) {
            YDApiClient.getModelManager().settingModel.setSessionHideIsNotTip()
        }
    }
}
