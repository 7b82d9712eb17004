/*
 * Shows a non-cancelable confirmation dialog whose message comes from a fixed string resource and
 * whose single button reports the localized confirm string to buttonListener before dismissing.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.dialog.BaseButtonDialog
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class OneButtonConfirmDialog(context: Context): BaseButtonDialog(context){

    lateinit var view : View

    lateinit var contentText:TextView

    lateinit var buttonConfirm:TextView

    /**
     * Back presses and outside touches do not dismiss it, so the confirm button is the way out
     * this class provides.
     */
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun createContentView(): View {
        view = View.inflate(context, LayoutRes.dialog_confirm, null)
        contentText = view.findViewById(IdRes.confirm_dialog_content)
        // The message is fixed here because the class has no setter for the content.
        contentText.text = ResourceUtils.getFormattedString(StringRes.confirm_dialog_message)
        buttonConfirm = view.findViewById(IdRes.confirm_dialog_button)
        buttonConfirm.setOnClickListener {
            onConfirmClick(this, it)
        }

        return view
    }

    private fun onConfirmClick(dialog: OneButtonConfirmDialog, view: View) {
        buttonListener?.onButtonClick(ResourceUtils.getFormattedString(StringRes.confirm))
        dialog.dismiss()
    }
}
