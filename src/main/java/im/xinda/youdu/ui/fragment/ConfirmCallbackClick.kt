/*
 * Turns a dialog button click into a boolean task callback. The result is true only when the
 * clicked button's name equals the fragment's localized confirm text.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.R.string as StringIds
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.dialog.DialogButtonClick

internal class ConfirmCallbackClick(private val callback: TaskCallback<Boolean>, private val fragment: WorkFragment) : DialogButtonClick {

    override fun onButtonClick(buttonName: String) = callback.onFinished(buttonName == fragment.getString(StringIds.confirm))
}
