/*
 * Finishes the permission callback's host activity, whichever dialog button was clicked.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.ui.dialog.DialogButtonClick

internal class FinishActivityClick(private val job: LocationPermissionCallback) : DialogButtonClick {
    override fun onButtonClick(buttonName: String) = job.getHostActivity().finish()
}
