/*
 * Dialog button handler that reports true only when the pressed button's label equals the
 * fragment's confirm string, and false otherwise.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.R.string as StringIds

internal class FinishCallbackListener(private val callback: TaskCallback<Boolean>, private val fragment: DocFragment) :
    DialogButtonClick {
    override fun onButtonClick(buttonName: String) {
        callback.onFinished(buttonName == fragment.getString(StringIds.confirmButton))
    }
}
