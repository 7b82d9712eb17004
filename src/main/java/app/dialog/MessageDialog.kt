/*
 * Shows a message dialog with an optional title, a body, one button and a close icon. Setters
 * store values that createContentView copies into the views when it builds them, and
 * requireViewById throws if the layout lacks any of the four ids.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.ui.dialog.BaseButtonDialog
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

class MessageDialog(context: Context) : BaseButtonDialog(context) {


    private lateinit var contentView : TextView
    private lateinit var closeIcon : ImageView
    private lateinit var button : TextView
    private lateinit var messageTitleView : TextView

    private var content : String? = null
    private var messageTitle : String? = null
    private var buttonText : String = ""

    override fun createContentView(): View {

        val view = View.inflate(context, LayoutRes.dialog_message, null)
        button = view.requireViewById<TextView>(IdRes.message_button)
        messageTitleView = view.requireViewById<TextView>(IdRes.message_title)
        contentView = view.requireViewById<TextView>(IdRes.message_content)
        closeIcon = view.requireViewById<ImageView>(IdRes.message_close)
        // The title view is set to GONE when StringUtils reports the title null or empty, so it
        // takes no space.
        if(StringUtils.isEmptyOrNull(messageTitle)) {
            messageTitleView.visibility = View.GONE
        } else {
            messageTitleView.visibility = View.VISIBLE
        }
        messageTitleView.text = messageTitle
        contentView.text = content
        button.text = buttonText
        // Both handlers dismiss before notifying; the button reports its label, which stays empty
        // unless setPositiveText was called, and the close icon reports an empty string.
        button.setOnClickListener{
            dismiss()
            buttonListener?.onButtonClick(buttonText)
        }
        closeIcon.setOnClickListener{
            dismiss()
            buttonListener?.onButtonClick("")
        }
        return view
    }

    override fun setPositiveText(buttonName: String): BaseButtonDialog {
        buttonText = buttonName
        return this
    }

    override fun setTitleText(title: String?): MessageDialog {
        messageTitle = title
        return this
    }

    fun setContent(content: String?): MessageDialog {
        this.content = content
        return this
    }


    /**
     * Negative text is ignored; the dialog has one button.
     */
    override fun setNegativeText(text: String?): BaseButtonDialog {
        return this
    }
}
