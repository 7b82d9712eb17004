/*
 * Handles the location-settings dialog. The 去设置 button opens the system location settings with
 * request code 8; any other button sends a null location to the current web view.
 */
package im.xinda.youdu.ui.fragment

import android.app.Activity
import app.jsbridge.InteractWebBridge as WebBridge
import app.dialog2.ActivityNavigator
import im.xinda.youdu.ui.dialog.DialogButtonClick

internal class LocationSettingsClickListener(private val fragment: DocFragment) :
    DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        val setting: String = "去设置"
        if (!setting.equals(buttonName, ignoreCase = true)) {
            val bridge: WebBridge = fragment.nativeBridge!!
            bridge.onLocationResult(fragment.getCurrentWebView(), null)
        } else {
            ActivityNavigator.openLocationSettings(fragment.getContext() as Activity, 8)
        }
    }
}
