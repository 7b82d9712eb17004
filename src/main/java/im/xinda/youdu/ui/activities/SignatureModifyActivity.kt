/*
 * Lets the user edit their signature in one text field, prefilled from the "lastValue" intent
 * extra and capped at MAX_LEN characters. The toolbar save button is enabled only while the text
 * differs from that original value. Pressing back or the home arrow while the text differs opens a
 * save-or-discard dialog instead of leaving. Saving sends the text through the org model's
 * modifySignature, and handleSaveResult turns the returned code into either RESULT_OK plus finish,
 * or an error alert.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.compose.runtime.internal.StabilityInferred
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes

@StabilityInferred(parameters = 0)
class SignatureModifyActivity : BaseActivity() {
    private var saveButton: ColorGradButton? = null
    lateinit var editText: EditText

    /**
     * Set from the intent extra in handleIntent, and may be null when the extra is missing. Every
     * comparison that decides whether there are unsaved changes is made against this value.
     */
    private var originalText: String? = null

    override fun getContentViewId(): Int {
        return LayoutRes.activity_signature_modify
    }

    override fun findViewsId() {
        editText = findViewById(IdRes.modify_input)
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
        setting.title = getString(StringRes.my_signature)
    }

    override fun loadDataAndBindListeners() {
        editText.setText(this.originalText)
        // Places the cursor at the end of the prefilled text, or at 0 when there is none.
        editText.setSelection(if (originalText != null) originalText!!.length else 0)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Every edit re-checks the save button's enabled state.
            override fun afterTextChanged(s: Editable) {
                updateButton()
            }
        })
        // The filter is added after the initial setText, so it limits later edits to MAX_LEN
        // characters.
        editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(MAX_LEN)))
    }

    override fun handleIntent(intent: Intent): Boolean {
        this.originalText = intent.getStringExtra("lastValue")
        return false
    }

    override fun initSecondaryIfOvermuch() {
        // Shows the keyboard through the main executor 200 ms later rather than immediately.
        TaskManager.getMainExecutor()
            .postDelayed(object : Task() {
                override fun run() {
                    DisplayUtils.showKeyboard(editText.getContext(), editText)
                }
            }, 200L)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.menu_editor, menu)
        val menuItem = menu.findItem(IdRes.save_menu)
        val actionView = menuItem.getActionView()
        // The button starts disabled and is kept in saveButton so updateButton can reach it.
        // Before the menu exists, saveButton is null and updateButton does nothing.
        val button = actionView?.findViewById<View>(IdRes.id_save_button) as ColorGradButton
        button.setEnabled(false)
        button.setText(getString(StringRes.save))
        button.setOnClickListener(View.OnClickListener { v -> onSaveClick(v) })
        saveButton = button
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        super.onPause()
        DisplayUtils.hideKeyboard(this, editText)
    }

    private fun onSaveClick(v: View?) {
        save()
    }

    /**
     * Enabled exactly when the text differs from the original. For example, with an original of
     * "hi", typing "hi!" enables the button and deleting back to "hi" disables it again.
     */
    private fun updateButton() {
        saveButton?.setEnabled(editText.getText().toString() != originalText)
    }

    private fun save() {
        DisplayUtils.hideKeyboard(this, editText)

        showLoadingDialog(getString(StringRes.modifying))
        // The loading dialog shown above is closed in handleSaveResult once the result code
        // arrives.
        YDApiClient.getModelManager().getOrgModel().modifySignature(
            editText.getText().toString()
        ) { code: Int -> this.onModifySignatureResult(code) }
    }

    private fun onModifySignatureResult(code: Int) {
        val op = getString(StringRes.to_verify_modify_signature)
        handleSaveResult(code, op)
    }

    /**
     * The back key is consumed when confirmDiscardChanges has shown its dialog, and otherwise
     * falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && confirmDiscardChanges()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home && confirmDiscardChanges()) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true when it opened the dialog, so the caller consumes the event, and false when the
     * text matches the original, so leaving proceeds normally. In the dialog, the save button
     * calls save() and any other button finishes without saving.
     */
    private fun confirmDiscardChanges(): Boolean {
        val currentText = editText.getText().toString()
        if (originalText != currentText) {
            DisplayUtils.hideKeyboard(this@SignatureModifyActivity, editText)
            showConfirmDialog(
                getString(StringRes.alter_modify_info),
                object : DialogButtonClick {
                    override fun onButtonClick(buttonName: String) {
                        if (buttonName == getString(StringRes.save)) {
                            save()
                        } else {
                            finish()
                        }
                    }
                },
                getString(StringRes.save),
                getString(StringRes.give_up)
            )
            return true
        }
        return false
    }

    /**
     * Maps the result code: 0 sets RESULT_OK and finishes, 1045 shows the data-format error, 1044
     * shows the no-name error with op, 404 shows the name-existed error, and any other code shows
     * the unknown-response message with the title and code. For example, code 1044 produces
     * error_org_no_name filled with the to_verify_modify_signature text.
     */
    private fun handleSaveResult(code: Int?, op: String) {
        dismissLoadingDialog()
        if (code == null || code != 0) {
            if (code == null || code != 1045) {
                if (code == null || code != 1044) {
                    if (code == null || code != 404) {
                        showAlertDialog(
                            getString(
                                StringRes.fmt_unknown_response_error,
                                this.getTitle(),
                                "" + code!!
                            )
                        )
                    } else {
                        showAlertDialog(getString(StringRes.error_org_name_existed))
                    }
                } else {
                    showAlertDialog(getString(StringRes.error_org_no_name, op))
                }
            } else {
                showAlertDialog(getString(StringRes.error_data_format_error))
            }
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * The character limit applied by the input LengthFilter.
         */
        const val MAX_LEN: Int = 255
    }
}
