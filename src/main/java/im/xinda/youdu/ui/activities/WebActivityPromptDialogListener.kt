/*
 * Connects the confirm dialog to a JavaScript prompt. Confirming returns the dialog's text to the
 * page as the prompt value, and cancelling cancels the prompt.
 */
package im.xinda.youdu.ui.activities

import com.tencent.smtt.export.external.interfaces.JsPromptResult
import im.xinda.youdu.ui.dialog.ConfirmDialog

class WebActivityPromptDialogListener(private val result: JsPromptResult) : ConfirmDialog.OnItemClickListener {
    override fun onConfirm(okText: String) {
        result.confirm(okText)
    }

    override fun onCancel() {
        result.cancel()
    }

}
