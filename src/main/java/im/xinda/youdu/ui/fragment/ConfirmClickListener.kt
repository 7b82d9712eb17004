/*
 * Passes a dialog choice to a Boolean callback. It reports true only when the clicked button's
 * name equals the localized confirm string, and false for any other button.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.ui.dialog.DialogButtonClick as ButtonClickListener
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.R.string as StringRes

class ConfirmClickListener(private val callback: TaskCallback<Boolean>, private val fragment: DocFragment) : ButtonClickListener {

    override fun onButtonClick(buttonName: String) {
        val sure = buttonName == fragment.getString(StringRes.confirm)
        callback.onFinished(sure)
    }
}
