/*
 * Maps a confirm dialog's two outcomes onto a JavaScript prompt result: confirm returns the
 * dialog's text as the answer, and cancel cancels the prompt.
 */
package im.xinda.youdu.ui.fragment

import com.tencent.smtt.export.external.interfaces.JsPromptResult
import im.xinda.youdu.ui.dialog.ConfirmDialog

internal class JsPromptListener(private val result: JsPromptResult) : ConfirmDialog.OnItemClickListener {
    public override fun onConfirm(okText: String) {
        result.confirm(okText)
    }

    public override fun onCancel() {
        result.cancel()
    }
}
