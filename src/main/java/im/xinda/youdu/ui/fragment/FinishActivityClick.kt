package im.xinda.youdu.ui.fragment

import im.xinda.youdu.ui.dialog.DialogButtonClick

class FinishActivityClick(private val job: LocationPermissionCallback) : DialogButtonClick {
    /**
     * Any button finishes the callback's host activity.
     */
    override fun onClick(buttonName: String) = job.getHostActivity().finish()
}
