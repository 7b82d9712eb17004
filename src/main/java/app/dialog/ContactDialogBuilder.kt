package app.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import im.xinda.youdu.ui.dialog.BaseButtonDialog
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes

/**
 * Asks for the contact details (QQ, mobile, email) that the user sends to the assistant.
 */
class ContactDialogBuilder(context: Context) : BaseButtonDialog(context) {

    private lateinit var qqField: EditText
    private lateinit var mobileField: EditText
    private lateinit var emailField: EditText

    override fun createContentView(): View {
        val view = View.inflate(context, LayoutRes.dialog_contact_comfirm_layout, null)
        qqField = view.findViewById(IdRes.contact_qq)
        mobileField = view.findViewById(IdRes.contact_mobile)
        emailField = view.findViewById(IdRes.contact_email)
        return view
    }

    fun getQQ(): String = qqField.text.toString().trim()

    fun getMobile(): String = mobileField.text.toString().trim()

    fun getEmail(): String = emailField.text.toString().trim()
}
