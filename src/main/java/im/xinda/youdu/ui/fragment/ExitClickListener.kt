/*
 * Dialog button handler that finishes the location callback's host activity, whichever button was
 * pressed.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.ui.dialog.DialogButtonClick

internal class ExitClickListener(private val locationCallback: LocationPermissionCallback) :
    DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        locationCallback.getHostActivity().finish()
    }
}
