/*
 * Edits and publishes the announcement of the session named by the "sessionId" extra, starting
 * from the title and content passed in the intent. Every edit re-runs isInputValid to enable or
 * disable the publish button in the toolbar. Pressing that button follows one chain: a permission
 * check, then an asynchronous mute check, then confirmAndSubmit, which may ask for confirmation
 * before submitAnnouncement sends the trimmed text and the switch state. Back and toolbar-home
 * presses go through confirmDiscardChanges, which asks before leaving when the fields differ from
 * the starting values.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import im.xinda.youdu.sdk.datastructure.tables.SessionInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher
import im.xinda.youdu.sdk.utils.OperationManager.OperationTask
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.ui.widget.SwitchView
import res.R

class AnnouncementModifyActivity : BaseActivity() {
    private var sessionId: String? = null

    /**
     * oldTitle and oldContent hold the starting values that isInputValid, confirmAndSubmit and
     * confirmDiscardChanges compare the fields against.
     */
    lateinit var oldTitle: String
    lateinit var oldContent: String

    lateinit var titleET: EditText
    lateinit var contentET: EditText
    lateinit var switchIB: SwitchView
    private var confirmButton: ColorGradButton? = null
    /**
     * admin and initiator are recomputed on every publish press from the current session info.
     */
    private var admin: Boolean = false
    private var initiator: Boolean = false
    lateinit var sessionInfo: SessionInfo

    private val self = this

    /**
     * Starts true to match the switch opened in loadDataAndBindListeners; toggleSwitch flips it
     * and animates the switch to the new value.
     */
    private var switchOn = true

    override fun getContentViewId(): Int = R.layout.activity_announcement_modify

    override fun handleIntent(intent: Intent): Boolean {
        sessionId = intent.getStringExtra("sessionId")

        oldTitle = intent.getStringExtra("title") ?: ""
        oldContent = intent.getStringExtra("content") ?: ""

        // Returns true exactly when no sessionId extra was passed; a missing title or content
        // becomes an empty string.
        return sessionId == null
    }

    override fun findViewsId() {
        titleET = findViewById<EditText>(R.id.et_announcement_title)
        contentET = findViewById<EditText>(R.id.et_announcement_content)
        switchIB = findViewById<SwitchView>(R.id.sv_announcement_switch)
    }

    /**
     * Waits 200 ms on the main executor, then opens the keyboard on the title field.
     */
    override fun initSecondaryIfOvermuch() {
        TaskManager.getMainExecutor().postDelayed(object : Task() {
            override fun run() {
                DisplayUtils.showKeyboard(self, titleET)
            }
        }, 200)
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.navigationIcon = NavigationIcon.BACK
        setting.title = getString(R.string.modify_announcement_name)
    }

    override fun onPause() {
        super.onPause()
        DisplayUtils.hideKeyboard(this, contentET)
    }

    override fun loadDataAndBindListeners() {
        titleET.setText(oldTitle)
        // Puts the cursor at the end of the prefilled title.
        titleET.setSelection(oldTitle.length)
        contentET.setText(oldContent)

        val textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateButton()
            }
        }

        titleET.addTextChangedListener(textWatcher)
        contentET.addTextChangedListener(textWatcher)

        // The switch starts opened, so by default the announcement is published with the switch
        // on.
        switchIB.animateTo(true)
        switchIB.setOpened(true)
        switchIB.setClickable(true)

        switchIB.setOnClickListener { toggleSwitch() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save_only, menu)

        val confirmButtonItem = menu.findItem(R.id.item_button)
        val rl = confirmButtonItem.actionView
        val button = rl?.findViewById<View>(R.id.cgb_item) as ColorGradButton
        // Starts disabled; it is enabled only after an edit makes isInputValid return true. Its
        // label, mail_resend, is the same text the publish confirmation dialog uses for its
        // positive button.
        button.isEnabled = false
        button.text = getString(R.string.mail_resend)
        confirmButton = button
        button.setOnClickListener { view -> onPublishClicked(view) }

        return super.onCreateOptionsMenu(menu)
    }

    private fun isInputValid(): Boolean {
        // Comparison is untrimmed, and the length checks short-circuit before the string compares.
        // For example, editing "Hi" to "Hi " enables the button here, but confirmAndSubmit then
        // compares trimmed text and finishes without submitting.
        val inputEquals = oldTitle.length == titleET.text.length && oldContent.length == contentET.text.length && oldTitle == titleET.text.toString() && oldContent == contentET.text.toString()
        if (inputEquals) {
            return false
        }

        // with empty content, only an all-empty input (deleting the announcement) is allowed
        if (contentET.text.length == 0) {
            return titleET.text.length == 0
        }
        return true
    }

    /**
     * Submits the check to OperationDispatcher and returns the value of task.get(), so the caller
     * waits for the result. In onPublishClicked it runs only when the user is neither admin nor
     * initiator.
     */
    private val isAnnounceModifier: Boolean
        get() {
            val gid = YDLoginModel.getGid()

            val task = OperationTask<Boolean> { checkAnnounceModifier(this, gid) }

            OperationDispatcher.submit(task)

            return task.get()
        }

    /**
     * True when the current user's gid is in the session's list of announcement modifiers.
     */
    private fun checkAnnounceModifier(activity: AnnouncementModifyActivity, myGid: Long): Boolean {
        return YDApiClient.getModelManager().collectionModel.syncGetAnnounceModifier(activity.sessionId).contains(myGid)
    }

    private fun updateButton() {
        confirmButton?.isEnabled = isInputValid()
    }

    private fun toggleSwitch() {
        switchOn = !switchOn
        switchIB.animateTo(switchOn)
    }

    /**
     * Sends the trimmed title and content with the switch state. The callback closes the loading
     * dialog, then shows an alert on failure or closes the screen on success.
     */
    private fun submitAnnouncement() {
        showLoadingDialog(getString(R.string.submitting))

        YDApiClient.getModelManager().collectionModel.setAnnouncement(sessionId, titleET.text.toString()
                .trim(), contentET.text.toString().trim(), switchIB.isOpened) { result ->
            dismissLoadingDialog()

            if (!result) {
                showAlertDialog(getString(R.string.announcement_fail, getString(R.string.publish_announcement)))
            } else {
                finish()
            }
        }
    }

    private fun confirmAndSubmit() {
        //隐藏键盘
        DisplayUtils.hideKeyboard(this, titleET)

        // Checks untrimmed lengths, so only truly empty fields trigger the delete prompt. Content
        // made only of spaces passes isInputValid and is submitted as an empty string after
        // trimming, with no prompt.
        if (titleET.text.length == 0 && contentET.text.length == 0) {
            showHintConfirmDialog(getString(R.string.announcement_delete), object : DialogButtonClick {
                override fun onButtonClick(buttonName: String) {
                    // Only the confirm button submits; cancel leaves the screen as it is.
                    if (buttonName == getString(R.string.confirm)) {
                        submitAnnouncement()
                    }
                }
            }, getString(R.string.confirm), getString(R.string.cancel))

            return
        }

        val newTitle = titleET.text.toString().trim()
        val newContent = contentET.text.toString().trim()

        // After trimming, no real change remains, so the screen closes without a request.
        if (oldTitle == newTitle && oldContent == newContent) {
            finish()
            return
        }

        // With the switch opened, publishing needs a second confirmation; the positive button is
        // matched by its mail_resend label.
        if (switchIB.isOpened) {
            showHintConfirmDialog(getString(R.string.confirm_publish_announcement_hint), object : DialogButtonClick {
                override fun onButtonClick(buttonName: String) {
                    if (buttonName == getString(R.string.mail_resend)) {
                        submitAnnouncement()
                    }
                }
            }, getString(R.string.mail_resend), getString(R.string.cancel))
        } else {
            submitAnnouncement()
        }
    }

    private fun onPublishClicked(view: View) {
        //隐藏键盘
        DisplayUtils.hideKeyboard(this, titleET)

        // Permission comes from fresh session info on each press. Admin and initiator rights count
        // only when isSession is true; otherwise only the modifier list can allow the edit.
        sessionInfo = YDApiClient.getModelManager().sessionModel.findSessionInfo(sessionId)
        val myGid = YDLoginModel.getGid()
        admin = sessionInfo.isSession && sessionInfo.isAdmin(myGid)
        initiator = sessionInfo.isSession && sessionInfo.isInitiator(myGid)

        if (!admin && !initiator && !isAnnounceModifier) {
            showAlertDialog(getString(R.string.create_announcement_permission_deny))
            return
        }

        //是否禁言
        YDApiClient.getModelManager().settingModel.isSessionMute(sessionId, YDApiClient.getModelManager().ydAccountInfo.gid) { result -> onMuteChecked(result) }
    }

    /**
     * A muted user only gets a hint and nothing is submitted; otherwise the flow goes on to
     * confirmAndSubmit.
     */
    private fun onMuteChecked(result: Boolean) {
        if (result) {
            self.showHint(getString(R.string.current_forbidden_edit_information), false)
        } else {
            confirmAndSubmit()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed when the discard dialog was shown; otherwise normal back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && confirmDiscardChanges()) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            // The toolbar home press follows the same rule as the back key.
            return confirmDiscardChanges() || super.onOptionsItemSelected(item)
        }

        return super.onOptionsItemSelected(item)
    }

    private fun confirmDiscardChanges(): Boolean {
        // Uses exact, untrimmed comparison, so an added trailing space also counts as a change
        // that must be discarded.
        val equals = oldTitle == titleET.text.toString() && oldContent == contentET.text.toString()
        if (!equals) {
            DisplayUtils.hideKeyboard(self, titleET)
            showConfirmDialog(getString(R.string.discard_announcement), object : DialogButtonClick {
                override fun onButtonClick(buttonName: String) {
                    // Only the discard button finishes. The dialog_ok button leaves the screen
                    // open.
                    if (buttonName == getString(R.string.discard)) {
                        finish()
                    }
                }
            }, getString(R.string.discard), getString(R.string.dialog_ok))
        }
        // True means a dialog was shown, and the callers use it to consume the event.
        return !equals
    }

}
