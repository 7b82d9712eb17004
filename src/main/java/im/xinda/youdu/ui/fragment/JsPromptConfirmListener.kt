/*
 * Passes a confirm dialog's outcome back to a JavaScript prompt. Confirming returns the entered
 * text, and cancelling cancels the prompt.
 */
package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.JsPromptResult
import im.xinda.youdu.ui.dialog.ConfirmDialog

internal class JsPromptConfirmListener(private val result: JsPromptResult) : ConfirmDialog.OnItemClickListener {
    override fun onConfirm(okText: String) = result.confirm(okText)
    override fun onCancel() = result.cancel()
}
