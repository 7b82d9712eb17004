/*
 * Handles a location dialog click. A button whose name matches the literal label, ignoring case,
 * opens location settings, and any other button reports a null location to the current web view.
 */
package im.xinda.youdu.ui.fragment

import android.app.Activity
import im.xinda.youdu.ui.dialog.DialogButtonClick
import app.dialog2.ActivityNavigator

class LocationRetryClick(private val fragment: WorkFragment) : DialogButtonClick {
    override fun onButtonClick(buttonName: String) = if ("去设置".equals(buttonName, ignoreCase = true)) ActivityNavigator.openLocationSettings(fragment.context as Activity, 8) else fragment.youduBridge!!.onLocationResult(fragment.getCurrentWebView(), null)
}
