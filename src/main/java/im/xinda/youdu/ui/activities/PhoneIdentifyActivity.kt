/*
 * Shows a screen with one switch that turns phone identification on or off, and stores that choice
 * in the collection model's open flag. Turning the switch on runs a chain of steps: a one-time
 * explanation dialog, the phone permissions (request code 9), an overlay check and, from Android Q
 * on, the call-screening role (request 189) and its permissions (request 18). The chain ends in a
 * settings hint dialog. Results that come back through onActivityResult or onResume feed into the
 * same chain. The failure paths call setPhoneIdentifyOpen(false), so the switch and the stored
 * flag stay equal. Every step reaches the switch as groups[0].items[0], so it depends on the
 * single-group, single-item list built in loadDataAndBindListeners.
 */
package im.xinda.youdu.ui.activities

import android.app.Dialog
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.MessageDialog
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.DialogButtonClick
import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder
import im.xinda.youdu.ui.adapter.items.ListButtonItem
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper

class PhoneIdentifyActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    /**
     * True only when the model reports the screen as not yet viewed. onResume clears it after it
     * has started the permission flow once.
     */
    var isFirstTime = false
    /**
     * Cleared at the end of every onResume, so the catch-up check in onResume runs at most once
     * for each failed attempt to open the overlay settings.
     */
    var showAlertWindowPermission = false
    /**
     * Null until loadDataAndBindListeners runs. onResume checks it so its logic waits until the
     * list exists.
     */
    var adapter: ListGroupAdapter? = null
    lateinit var groups: List<ListBuilder>
    /**
     * Holds the activity itself, so anonymous callbacks can return it from getActivity and use it
     * as a Context; inside those objects, this means the callback object.
     */
    var context = this

    companion object {
        // request code used when asking for the overlay permission
        val PERMISSION_REQUEST_CODE = 0
    }


    override fun getContentViewId() = LayoutRes.activity_phone_identify

    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler_view)
    }

    override fun initSecondaryIfOvermuch() {
        // Read before viewPhoneIdentify() is called, so the value reflects the state before this
        // visit.
        isFirstTime = !YDApiClient.getModelManager().collectionModel.isViewPhoneIdentify
        YDApiClient.getModelManager().collectionModel.viewPhoneIdentify()
    }

    override fun initSetting(setting: BaseActivity.ToolbarConfig) {
        setting.title = getString(StringRes.phone_identify)
        setting.navigationIcon = BaseActivity.NavigationIcon.BACK
    }

    override fun loadDataAndBindListeners() {
        // One group holding a single switch, which starts unchecked, with a helper view under it.
        // onResume later sets the check state from the stored flag.
        groups = listOf(ListBuilder().addButton(getString(StringRes.phone_identify_switch), false).setGroupHelper(object : ChildAdapterHolder {
            override fun createView(): View {
                return LayoutInflater.from(context).inflate(LayoutRes.phone_identify_helper, null)
            }
        }))
        adapter = ListGroupAdapter(this, groups).apply {
            // The indices are ignored, because the switch is the only item in the list.
            setOnGroupItemClickListener { view, groupIndex, itemIndex ->
                val button = groups[0].items[0] as ListButtonItem
                // Turning the feature off needs no permission, so the item and the stored flag are
                // cleared at once.
                if (button.isChecked) {
                    button.isChecked = false
                    YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(false)
                } else {
                    // Turning it on does not check the item here. The item becomes checked only
                    // when the permission chain reaches a success branch, and the refresh redraws
                    // the unchanged state.
                    showPermissionDialog()
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The overlay grant is read again after a 500 ms delay instead of using resultCode. If it
        // is now present, the chain starts over at showPermissionDialog.
        if (PERMISSION_REQUEST_CODE == requestCode) {
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (!PermissionHelper.hasCallPermission()) {
                        setPhoneIdentifyOpen(false)
                        showAlertDialog(getString(StringRes.permission_denied_format, LanguageUtil.getAppName(), getString(StringRes.overlay_permission)))
                    } else {
                        showPermissionDialog()
                    }
                }
            }, 500)
        } else if (189 == requestCode) {
            // 189 matches the role request in requestPhoneIdentifyPermission. If the role is now
            // held, rerunning the chain goes past the role step to the request with code 18. If
            // the role is not available, nothing happens.
            Logger.info("onActivityResult RoleManager resultCode:$resultCode")
            val roleManager = getSystemService(ROLE_SERVICE) as RoleManager
            if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                val hasCallScreeningRole = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
                if (!hasCallScreeningRole) {
                    setPhoneIdentifyOpen(false);
                    showAlertDialog(getString(StringRes.permission_denied_format, LanguageUtil.getAppName(), getString(StringRes.call_screening_permission)));
                    Logger.error("onActivityResult RoleManager not hasCallScreeningRole")
                } else {
                    showPermissionDialog()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (adapter != null) {
            // showAlertWindowPermission is set only when the overlay settings screen could not be
            // opened. On the next resume, if the user has granted both permissions some other way,
            // the feature is turned on here.
            if (showAlertWindowPermission && !YDApiClient.getModelManager().collectionModel.isOpenPhoneIdentify) {
                val hasCallPermission = PermissionHelper.hasCallPermission()
                val hasPhonePermission = PermissionHelper.hasPermissions(context, PermissionHelper.phonePermissions)
                if (hasCallPermission && hasPhonePermission) {
                    YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(true)
                    showSettingsDialog()
                }
            }

            // Syncs the switch with the stored flag on every resume, including when the user comes
            // back from system settings.
            setPhoneIdentifyOpen(YDApiClient.getModelManager().collectionModel.isOpenPhoneIdentify)
            // The permission flow starts on its own only on the first visit, and only if the
            // feature is not already on. Clearing isFirstTime stops later resumes from starting it
            // again.
            if (isFirstTime) {
                val button = groups[0].items[0] as ListButtonItem
                if (!button.isChecked) {
                    showPermissionDialog()
                    isFirstTime = false
                }
            }

        }
        showAlertWindowPermission = false
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    private fun showPermissionDialog() {
        // Agreeing once stores applyPermissionPresenter as true, so later calls skip the
        // explanation. Cancelling leaves it false, so the dialog appears again next time.
        val pre = YDApiClient.getContext().getSharedPreferences("PermissionCommon", Context.MODE_PRIVATE)
        val first = pre.getBoolean("applyPermissionPresenter", false)
        if (!first) {
            showConfirmDialog(getString(StringRes.permission_explanation, LanguageUtil.getAppName()), DialogButtonClick { buttonName ->
                if (buttonName == getString(StringRes.agree)) {
                    requestPhoneIdentifyPermission()
                    pre.edit()
                            .putBoolean("applyPermissionPresenter", true)
                            .apply()
                } else {
                    setPhoneIdentifyOpen(false)
                }
            }, getString(StringRes.agree), getString(StringRes.cancel))
        } else {
            requestPhoneIdentifyPermission()
        }
    }


    /**
     * First step of the chain: the phone permissions under request code 9. Later steps run from
     * inside onPermissionResult for that code.
     */
    private fun requestPhoneIdentifyPermission() {
        PermissionHelper.requestPermissions(object : PermissionHelper.PermissionCallback() {

            override fun getActivity(): BaseActivity {
                return context;
            }

            // Unlike the other callbacks, this one does not check the request code.
            override fun onPermissionDenied(requestCode: Int) {
                showAlertDialog(getString(StringRes.permission_denied_format, LanguageUtil.getAppName(), getString(StringRes.phone_permission)))
                setPhoneIdentifyOpen(false)
            }

            override fun onPermissionRejected(activity: BaseActivity, requestCode: Int, permissions: Array<out String>?) {
                if (requestCode == 9) {
                    showAlertDialog(getString(StringRes.permission_denied_format, LanguageUtil.getAppName(), getString(StringRes.phone_permission)))
                    setPhoneIdentifyOpen(false)
                }
            }

            override fun onPermissionResult(requestCode: Int, granted: Boolean) {
                if (requestCode == 9) {
                    // With code 9 the chain checks the overlay first, not the granted argument.
                    // Without the overlay, the switch is turned off and the user can open the
                    // overlay settings, whose result arrives in onActivityResult with
                    // PERMISSION_REQUEST_CODE.
                    if (!PermissionHelper.hasCallPermission()) {

                        setPhoneIdentifyOpen(false)

                        showConfirmDialog(getString(StringRes.overlay_permission_request, LanguageUtil.getAppName()), DialogButtonClick { buttonName ->
                            if (buttonName == getString(StringRes.open_overlay_permission)) {
                                // A false return means the overlay settings screen could not be
                                // opened. The alert and the flag are posted to the main executor,
                                // and onResume then rechecks the permissions.
                                if (!AppNavigator.requestOverlayPermission(context, PERMISSION_REQUEST_CODE)) {
                                    TaskManager.getMainExecutor().post(object : Task() {
                                        override fun run() {
                                            showAlertDialog(getString(StringRes.overlay_permission_failed))
                                            showAlertWindowPermission = true
                                        }
                                    })
                                }
                            }
                        }, getString(StringRes.open_overlay_permission), getString(StringRes.cancel))
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        // From Android Q on, the call-screening role is also needed. Below Q, the
                        // final else branch turns the feature on directly.
                        val roleManager = getSystemService(ROLE_SERVICE) as RoleManager
                        if (roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) {
                            val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING)
                            val hasCallScreeningRole: Boolean = roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
                            if (!hasCallScreeningRole) {
                                // The system role dialog returns through onActivityResult with
                                // 189, which restarts the chain.
                                startActivityForResult(intent, 189)
                            } else {
                                // The role is already held, so the call-screening permissions are
                                // requested under code 18. Only that request's success branch
                                // turns the feature on along this path.
                                PermissionHelper.requestPermissions(object : PermissionHelper.PermissionCallback() {
                                    override fun onPermissionDenied(requestCode: Int) {
                                        showAlertDialog(getString(StringRes.permission_denied_format, LanguageUtil.getAppName(), getString(StringRes.call_screening_permission)))
                                        setPhoneIdentifyOpen(false)
                                    }

                                    override fun onPermissionResult(requestCode: Int, granted: Boolean) {
                                        // The granted argument is not consulted; a result with
                                        // code 18 is treated as success.
                                        if (requestCode == 18) {
                                            val button = groups[0].items[0] as ListButtonItem
                                            button.isChecked = true
                                            YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(true)
                                            showSettingsDialog()
                                        }
                                    }

                                    override fun onPermissionRejected(activity: BaseActivity, requestCode: Int, permissions: Array<out String>?) {
                                        if (requestCode == 18) {
                                            showAlertDialog(getString(StringRes.permission_denied_format, LanguageUtil.getAppName(), getString(StringRes.call_screening_permission)))
                                            setPhoneIdentifyOpen(false)
                                        }
                                    }

                                    override fun getActivity(): BaseActivity {
                                        return context;
                                    }

                                }, PermissionHelper.callScreeningPermissions, 18, true)
                            }
                        } else {
                            // Devices without the call-screening role skip that step and count as
                            // success.
                            Logger.error("not support ROLE_CALL_SCREENING")
                            val button = groups[0].items[0] as ListButtonItem
                            button.isChecked = true
                            YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(true)
                            showSettingsDialog()
                        }
                    } else {
                        // Before Android Q, the overlay grant is the last requirement.
                        val button = groups[0].items[0] as ListButtonItem
                        button.isChecked = true
                        YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(true)
                        showSettingsDialog()
                    }
                }
            }

        }, PermissionHelper.phonePermissions, 9, true)
    }


    internal fun showSettingsDialog() {
        // The chain's callbacks and the delayed task can arrive after the activity has started
        // finishing, so the dialog is skipped in that case.
        if (isFinishing) {
            return
        }
        val dialog: Dialog = MessageDialog(this)
                .setContent(getString(StringRes.phone_identify_settings_hint, LanguageUtil.getAppName()))
                .setTitleText(getString(StringRes.settings_dialog_title))
                .setPositiveText(getString(StringRes.go_to_settings))
                .setButtonListener { buttonName ->
                    if (buttonName == getString(StringRes.go_to_settings)) {
                        // Only the go-to-settings button leads anywhere; any other button name
                        // just closes the listener without action.
                        AppNavigator.openPermissionWeb(context)
                    }
                }
        // Back press and outside taps cannot dismiss the dialog, so the user must choose a button.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * The one place that sets the switch, the stored flag and the redraw together. It reads
     * groups, so it must run only after loadDataAndBindListeners.
     */
    internal fun setPhoneIdentifyOpen(open: Boolean) {
        val button = groups[0].items[0] as ListButtonItem
        button.isChecked = open
        YDApiClient.getModelManager().collectionModel.setIsOpenPhoneIdentify(open)
        adapter?.notifyDataSetChanged()
    }
}
