/*
 * Asks whether to reset the account's head: it shows the head loaded under the avatar key, a fixed
 * message, and cancel and confirm buttons. setAvatarKey must be called before the content view is
 * built, because createContentView reads the key when it loads the head. Each button notifies
 * buttonListener and then dismisses; back presses and outside touches do not.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.ui.dialog.BaseButtonDialog
import im.xinda.youdu.ui.widget.HeadPortraitView
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

class ResetHeadDialog(context: Context): BaseButtonDialog(context){

    private var avatarKey : String? = null
    lateinit var view : View
    lateinit var buttonCancel: TextView
    lateinit var buttonConfirm: TextView
    lateinit var messageText: TextView
    private lateinit var iconView : HeadPortraitView

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun createContentView(): View {
        view = View.inflate(context, LayoutRes.dialog_reset_head, null)
        iconView = view.findViewById(IdRes.reset_head_icon)
        messageText = view.findViewById(IdRes.reset_head_message)
        buttonCancel = view.findViewById(IdRes.reset_head_cancel)
        buttonConfirm = view.findViewById(IdRes.reset_head_confirm)
        buttonCancel.setOnClickListener {
            onFirstClick(this,it)
        }
        buttonConfirm.setOnClickListener {
            onConfirmClick(this,it)
        }

        // The head shows under the avatar key, the one the head loader keeps the account's head by.
        ImageLoader.getInstance().loadResetHead(iconView, avatarKey)
        messageText.setText(StringRes.reset_avatar)
        return view
    }

    /**
     * Cancel reports the fixed label "1", which a listener can compare against instead of a
     * localized string.
     */
    private fun onFirstClick(dialog: ResetHeadDialog, view: View) {
        buttonListener?.onButtonClick("1")
        dialog.dismiss()
    }

    /**
     * Confirm reports the localized confirm string, so the listener must compare against that
     * resource, not a literal.
     */
    private fun onConfirmClick(dialog: ResetHeadDialog, view: View) {
        buttonListener?.onButtonClick(ResourceUtils.getFormattedString(StringRes.confirm))
        dialog.dismiss()
    }

    fun setAvatarKey(avatarKey: String?): ResetHeadDialog {
        this.avatarKey = avatarKey
        return this
    }
}
