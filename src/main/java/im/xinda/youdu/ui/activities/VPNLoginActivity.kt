/*
 * Drives a VPN settings screen where the user turns a "VPN required" switch on or off, enters
 * server, user and password, and starts a VPN login. loadDataAndBindListeners wires a
 * YDVPNDelegate whose results all arrive in onVpnConnectedResult, fills the form from the stored
 * VPNInfo, and syncs the switch with the stored flag. save reads the form, shows a loading
 * indicator and calls vpnLogin. The result then closes the screen, logs the app out, shows an SMS
 * code overlay, or shows a dialog. vpnInfo is the baseline that hasPendingChanges compares
 * against. The lateinit views are assigned in findViewsId, so that must run before
 * loadDataAndBindListeners or any form access.
 */
package im.xinda.youdu.ui.activities

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import app.dialog.AlertDialogBuilder
import im.xinda.youdu.R.drawable as DrawableRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.VPNInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.sdk.utils.YDVPNDelegate
import im.xinda.youdu.ui.databinding.ActivityCodeReceiverBinding
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.ui.widget.LoadingIndicator
import im.xinda.youdu.ui.widget.SwitchView
import im.xinda.youdu.ui.widget.YDFormView
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VPNLoginActivity : BaseActivity(),
        View.OnClickListener, TextWatcher {

    /**
     * Created lazily by save and reused on later attempts; dismissed by every handled result and
     * in onDestroy.
     */
    var loadingIndicator: LoadingIndicator? = null
    /**
     * The last result dialog; while it is showing, onVpnConnectedResult drops any new result.
     */
    var dialog: AlertDialogBuilder? = null
    lateinit var listView: ListView
    lateinit var rlManufacturer: RelativeLayout
    lateinit var ydForm: YDFormView
    lateinit var switchVPN: SwitchView
    lateinit var button: ColorGradButton
    lateinit var container: FrameLayout
    /**
     * True while the password field shows plain text; only toggleViewPassword flips it, and it
     * starts false to match the masked input type.
     */
    var viewPassword = false
    var testVpn = false
    /**
     * Non-null exactly while the code overlay sits in container, which lets removeCodeReceiver
     * tell the back key whether there was an overlay to close.
     */
    private var codeReceiverBinding: ActivityCodeReceiverBinding? = null

    override fun loadDataAndBindListeners() {
        // The delegate is created before setupVPN so that every VPN result is routed to
        // onVpnConnectedResult.
        delegate = YDVPNDelegate()
        delegate.setResult { state, prompt -> onVpnConnectedResult(state, prompt) }
        YDApiClient.modelManager.vpnModel.setupVPN(this, delegate)
        // Snapshot of the saved settings; it is the baseline for hasPendingChanges and is
        // refreshed after a successful login.
        vpnInfo = YDApiClient.modelManager.vpnModel.vpnInfo
        ydForm.setTextWatcher(this)
        button.setOnClickListener(this)
        button.setText(getString(StringRes.confirm))
        ydForm.setTitle(getString(StringRes.vpn_form_title))
        // Item order is fixed as server, user, password, and the indexes 0, 1 and 2 used
        // throughout the class depend on it.
        val infoList = ArrayList<YDFormView.FormItemInfo>()
        infoList.add(YDFormView.FormItemInfo(getString(StringRes.vpn_server), getString(StringRes.vpn_server_hint)))
        infoList.add(YDFormView.FormItemInfo(getString(StringRes.vpn_user), getString(StringRes.vpn_user_tips), getString(StringRes.vpn_user_hint)))
        infoList.add(YDFormView.FormItemInfo(getString(StringRes.vpn_password), getString(StringRes.vpn_password_hint), InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD))
        ydForm.setFormItemInfoList(infoList)
        // An empty stored value records its index instead; with a server saved but no user or
        // password, forcePosition ends at 1.
        fillFormField(0, vpnInfo.server)
        fillFormField(1, vpnInfo.user)
        fillFormField(2, vpnInfo.password)
        ydForm.setOnItemImageClickListener { position -> toggleViewPassword(position) }

        switchVPN.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onOpen(v: SwitchView) {
                v.isOpened = true
                // Opening sets the required flag before the form is shown, so updateButton sees
                // the new state.
                YDApiClient.modelManager.vpnModel.setMustConnectVPN(true)
                setFormVisible(true)
                updateButton()
            }

            override fun onClose(v: SwitchView) {
                v.isOpened = false
                // Turning the switch off also logs the VPN out, not just hiding the form; vpnLogout
                // logs out only while the VPN is still a must, so it runs before the flag is cleared.
                YDApiClient.modelManager.vpnModel.vpnLogout()
                YDApiClient.modelManager.vpnModel.setMustConnectVPN(false)
                setFormVisible(false)
                updateButton()
            }

        })

        // Both the switch and the form start from the stored flag, so a screen opened with the
        // flag off shows no form.
        switchVPN.animateTo(YDApiClient.modelManager.vpnModel.mustConnectVPN())
        setFormVisible(YDApiClient.modelManager.vpnModel.mustConnectVPN())
    }

    /**
     * Returns true only when an overlay was actually removed, so a back press is consumed only in
     * that case.
     */
    private fun removeCodeReceiver(): Boolean {
        val binding = codeReceiverBinding ?: return false
        container.removeView(binding.root)
        codeReceiverBinding = null
        return true
    }

    private fun hasPendingChanges(): Boolean {
        val serverStr = ydForm.getItemText(0)
        val userStr = ydForm.getItemText(1)
        val psdStr = ydForm.getItemText(2)
        val hasChanged: Boolean
        // The button is enabled only when all three fields are filled and either a field differs
        // from vpnInfo or the VPN is not hooking. Identical values with hooking active give false;
        // the same values with hooking inactive give true, so the user can reconnect.
        hasChanged = if (serverStr!!.isNotEmpty() && userStr!!.isNotEmpty() && psdStr!!.isNotEmpty()) {
            (serverStr != vpnInfo.server
                    || userStr != vpnInfo.user
                    || psdStr != vpnInfo.password
                    || !YDApiClient.modelManager.vpnModel.syncIsVpnHooking())
        } else {
            false
        }
        return hasChanged
    }

    private fun toggleViewPassword(position: Int) {
        // Only the password item, index 2, toggles; taps on other item images do nothing.
        if (position == 2) {
            val edt = ydForm.getItemEditText(2)
            val iv = ydForm.getItemImageView(2)
            if (!viewPassword) {
                viewPassword = true
                iv.setImageResource(DrawableRes.ic_password_shown)
                edt.setInputType(InputType.TYPE_CLASS_TEXT)
            } else {
                viewPassword = false
                iv.setImageResource(DrawableRes.ic_password_hidden)
                edt.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            }
            // Puts the cursor back at the end of the text after the input type changes.
            edt.setSelection(edt.text.length)

        }
    }

    /**
     * 返回的时候 弹框提示
     */
    private fun confirmExit(): Boolean {
        // Returns true when a dialog was shown, so the caller consumes the back or home press.
        // Otherwise the normal close goes ahead.
        if (hasPendingChanges()) {
            showConfirmDialog(getString(StringRes.vpn_exit_unsaved_prompt), DialogButtonClick { name ->
                if (name == getString(StringRes.save)) {
                    save()
                } else {
                    YDApiClient.modelManager.vpnModel.setMustConnectVPN(false)
                    switchVPN.animateTo(false)
                    finish()
                }
            }, getString(StringRes.save), getString(StringRes.not_save))

            return true
        } else if (switchVPN.isOpened && !YDApiClient.modelManager.vpnModel.syncIsVpnHooking()) {
            showConfirmDialog("VPN信息未完善，是否关闭窗口", DialogButtonClick { name ->
                if (name != getString(StringRes.cancel)) {
                    YDApiClient.modelManager.vpnModel.setMustConnectVPN(false)
                    switchVPN.animateTo(false)
                    finish()
                }
            }, getString(StringRes.cancel), getString(StringRes.confirm))

            return true
        }
        return false
    }

    /**
     * -1 means no field needs focus; otherwise it holds the lowest form index whose stored value
     * was empty.
     */
    var forcePosition = -1

    private fun fillFormField(position: Int, textStr: String?) {
        if (!StringUtils.isEmptyOrNull(textStr)) {
            ydForm.getItemEditText(position).setText(textStr)
        } else {
            // min keeps the lowest empty index however the calls are ordered; empty fields at 2
            // then 1 leave 1.
            forcePosition = if (forcePosition != -1) {
                min(forcePosition, position)
            } else {
                position
            }
        }
    }

    private fun setFormVisible(visible: Boolean) {
        if (visible) {
            ydForm.visibility = View.VISIBLE
            button.visibility = View.VISIBLE
            rlManufacturer.visibility = View.VISIBLE
        } else {
            ydForm.visibility = View.GONE
            button.visibility = View.GONE
            rlManufacturer.visibility = View.GONE
        }
    }

    private fun showCodeReceiver() {
        val receiverBinding = ActivityCodeReceiverBinding.inflate(layoutInflater)
        codeReceiverBinding = receiverBinding
        // swallow clicks so they do not reach the form underneath
        receiverBinding.root.setOnClickListener { }

        val toolbar = receiverBinding.root.findViewById<Toolbar>(IdRes.toolbar)
        toolbar.setNavigationIcon(DrawableRes.ic_navigation_back)
        toolbar.setNavigationOnClickListener { removeCodeReceiver() }

        receiverBinding.root.alpha = 0f
        // Confirm stays disabled until the code view reports a complete code, and a complete code
        // is sent to verifyCode right away.
        receiverBinding.confirmButton.isEnabled = false
        ViewUtils.hide(receiverBinding.smsCodeHelpText)
        ViewUtils.hide(receiverBinding.smsCodeStateText)
        // The state text asks for a new code; it stays hidden until the delay below ends.
        receiverBinding.smsCodeStateText.setOnClickListener {
            YDApiClient.modelManager.vpnModel.requestCodeAgain()
        }
        receiverBinding.smsCodeView.setOnChangeListener { s, isComplete ->
            receiverBinding.confirmButton.isEnabled = isComplete
            if (isComplete) {
                YDApiClient.modelManager.vpnModel.verifyCode(s)
            }
        }
        // After 30 seconds the resend text is shown, but only if this overlay is still attached.
        // Closing it earlier leaves the coroutine with nothing to show, and lifecycleScope cancels
        // it when the activity is destroyed.
        lifecycleScope.launch {
            delay(30000L)
            if (receiverBinding.root.isAttachedToWindow) {
                ViewUtils.show(receiverBinding.smsCodeStateText)
            }
        }

        container.addView(receiverBinding.root)
        // The overlay starts at alpha 0 and fades in once it is added to container.
        ObjectAnimator.ofFloat(receiverBinding.root, "alpha", 0f, 1f).start()
    }

    override fun findViewsId() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        listView = findViewById(IdRes.list_view) as ListView
        // The form, switch and button live in a separate header layout that is added to the list,
        // so they are looked up on that header view.
        val view = View.inflate(this, LayoutRes.header_vpn_login, null)
        rlManufacturer = view.findViewById<RelativeLayout>(IdRes.rl_manufacturer)
        ydForm = view.findViewById(IdRes.vpn_form) as YDFormView
        switchVPN = view.findViewById<SwitchView>(IdRes.switch_vpn)
        button = view.findViewById(IdRes.btn_vpn_login) as ColorGradButton
        container = findViewById<FrameLayout>(IdRes.container)

        listView.addHeaderView(view)
        // The list has no adapter, so it shows only the header.
        listView.adapter = null
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_vpn_login
    }

    /**
     * Holds the activity for the delayed focus task below.
     */
    var context: Context = this

    override fun initSecondaryIfOvermuch() {
        updateButton()
        // When a stored field was empty, that field is focused and the keyboard opened 150 ms
        // later; forcePosition is then reset so this runs only once.
        if (forcePosition != -1) {
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    DisplayUtils.requestViewFocus(ydForm.getItemEditText(forcePosition).editText)
                    DisplayUtils.showKeyboard(context, ydForm.getItemEditText(forcePosition).editText)
                    forcePosition = -1
                }
            }, 150)
        }
    }

    lateinit var vpnInfo: VPNInfo

    lateinit var delegate: YDVPNDelegate

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.vpn_setting_title)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun handleIntent(intent: Intent?): Boolean {
        // No intent data is read; the screen works only from the stored VPN settings.
        return false
    }

    override fun onClick(v: View) {
        when (v.id) {
            IdRes.btn_vpn_login -> save()
        }
    }

    override fun onDestroy() {
        if (loadingIndicator != null) {
            loadingIndicator!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the code overlay first, then may show an exit prompt, and only after
            // that falls through to the default handling.
            if (removeCodeReceiver()) return true
            if (confirmExit()) {
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button goes straight to the exit prompt and does not close a code
            // overlay first.
            android.R.id.home -> if (confirmExit()) {
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        DisplayUtils.hideKeyboard(this, ydForm.getItemEditText(0).editText)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so revoking the phone-state permission while the screen is open
        // closes it on return.
        if (!PermissionHelper.hasPermissions(this, PermissionHelper.READ_PHONE_STATE)) {
            Toast.makeText(this, "获取手机状态失败，VPN无法正常运行，请到权限列表允许应用访问", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        updateButton()
    }

    override fun afterTextChanged(s: Editable?) {}

    private fun updateButton() {
        // Recomputed on every text change, on switch changes and after login results.
        button.setEnabled(hasPendingChanges())
    }

    @NotificationHandler(name = "NOTIFICATION_VPN_RESULT")
    fun onVpnConnectedResult(code: YDVPNDelegate.State, prompt: String?) {
        // Results are ignored once the screen is closing or when the VPN is no longer required,
        // for example after the switch was turned off.
        if (isFinishing) {
            return
        }

        if (!YDApiClient.modelManager.vpnModel.mustConnectVPN()) {
            return
        }

        if (loadingIndicator != null) {
            if (loadingIndicator!!.isShowing) {
                loadingIndicator!!.dismiss()
            }
        }
        // The loading indicator is dismissed before this check, so a result dropped here still
        // ends the spinner.
        if (dialog != null && dialog!!.isShowing) {
            return
        }
        when (code) {
            YDVPNDelegate.State.Success -> {
                // On success an unauthenticated app is sent to logout, while an authenticated one
                // just closes this screen. In both cases the baseline is refreshed.
                if (!YDLoginModel.isAuthed()) {
                    AppNavigator.logout(SdkBootstrap.getAppContext())
                } else {
                    finish()
                }
                vpnInfo = YDApiClient.modelManager.vpnModel.vpnInfo
            }
            YDVPNDelegate.State.Logging -> {
                updateButton()
            }
            YDVPNDelegate.State.ShowCodeVerifyUI -> {
                showCodeReceiver()
            }
            YDVPNDelegate.State.RenewPassword -> {
                // A password-renewal prompt uses the server prompt when present, can be dismissed,
                // and removes any code overlay.
                dialog = AlertDialogBuilder(this).setMessage(if (StringUtils.isEmptyOrNull(prompt)) getString(StringRes.vpn_renew_password) else prompt).setOnButtonClickListener { b -> dialog?.cancel() }.setPositiveButton(getString(StringRes.confirm)) as AlertDialogBuilder
                updateButton()
                dialog?.setCancelable(true)
                dialog?.show()
                removeCodeReceiver()
            }
            else -> {
                // Every other state, including the TimeOut sent by save, shows a dialog that
                // cannot be dismissed. Both of its buttons use LogoutClickListener, so either one
                // logs the VPN out.
                dialog = AlertDialogBuilder(this).setMessage(if (StringUtils.isEmptyOrNull(prompt)) getString(StringRes.vpn_connect_failed) else prompt).setNegativeButton(getString(StringRes.vpn_negative_button)).setOnButtonClickListener(LogoutClickListener()).setPositiveButton(getString(StringRes.confirm)) as AlertDialogBuilder
                updateButton()
                dialog!!.setCancelable(false)
                dialog!!.show()
            }
        }
    }

    fun save() {
        // The button is locked while connecting, and the indicator cannot be cancelled, so the
        // attempt ends only through a result or the indicator's timeout.
        button.lockDisabled()
        DisplayUtils.hideKeyboard(this, ydForm)
        if (loadingIndicator == null) {
            loadingIndicator = LoadingIndicator(this)
        }
        loadingIndicator!!.setCancelable(false)
        loadingIndicator!!.setOnDismissListener(object : LoadingIndicator.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
            }

            override fun onTimeout(dialog: DialogInterface) {
                // A timeout is fed back as a TimeOut result, which ends in the failure dialog.
                onVpnConnectedResult(YDVPNDelegate.State.TimeOut, null)
            }

        })
        loadingIndicator!!.show(getString(StringRes.connecting))
        // Form items 0, 1 and 2 fill the server, user and password arguments.
        val info = VPNInfo(ydForm.getItemText(0), "", ydForm.getItemText(1), ydForm.getItemText(2))
        Logger.info("vpn: doVpnLogin")
        YDApiClient.modelManager.vpnModel.vpnLogin(info)
    }

    internal class LogoutClickListener : DialogButtonClick {
        /**
         * Ignores which button was pressed; any click logs the VPN out.
         */
        override fun onButtonClick(text: String) {
            YDApiClient.modelManager.vpnModel.vpnLogout()
        }

    }
}
