/*
 * Passes an input dialog's result to a pending JavaScript prompt: confirm sends the entered text,
 * and cancel cancels the prompt.
 */
package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.JsPromptResult
import app.dialog.InputDialog

class JsPromptCallback(private val result: JsPromptResult) : InputDialog.InputCallback {

    override fun onConfirm(okText: String) {
        result.confirm(okText)
    }

    override fun onCancel() {
        result.cancel()
    }

}
