/*
 * Links a confirm dialog to a pending JavaScript prompt. Confirming returns the entered text to
 * the page, and cancelling cancels the prompt.
 */
package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.JsPromptResult
import im.xinda.youdu.ui.dialog.ConfirmDialog

class JsPromptHandler(private val result: JsPromptResult) : ConfirmDialog.OnItemClickListener {

    override fun onConfirm(okText: String) {
        result.confirm(okText)
    }

    override fun onCancel() {
        result.cancel()
    }

}
