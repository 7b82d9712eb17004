/*
 * Shows the signed-in user's own profile as one grouped list and lets them edit each field.
 * loadDataAndBindListeners builds the rows and records where the optional phone, short code, email
 * and custom-attribute rows landed. Those positions are shared with the click listener, which
 * routes taps to editors or alerts, and with onUserDetail, which fills the row texts when user
 * detail arrives. Department rows are rebuilt on every detail update and always sit after the
 * custom-attribute rows. The avatar row opens either an animated preview fragment or a change
 * dialog, and that dialog's camera, album and web-binding paths come back through permission
 * callbacks, onActivityResult and notifications.
 */
package im.xinda.youdu.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.CommonConfig
import im.xinda.youdu.sdk.item.CustomAttrsInfo
import im.xinda.youdu.sdk.item.UIUserDepartmentInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.model.ApiWrapper
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.fragment.HeadPreviewFragment
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes
import app.ui.list.ListBuilder
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import im.xinda.youdu.ui.adapter.items.ListTextItem
import im.xinda.youdu.ui.adapter.items.UserDepartmentItem

/**
 * Every tap and every fill step addresses rows by their position in groups[0]. Rows must therefore
 * keep the order avatar, name, gender, mobile, the optional rows, custom attributes, then
 * departments.
 */
class ProfileActivity : BaseActivity() {
    var commonConfig: CommonConfig? = null
    private var customAttrs: List<CustomAttrsInfo?>? = null
    var adapter: ListGroupAdapter? = null
    var context: ProfileActivity = this
    lateinit var profile: UserInfo
    private var avatarServiceReady = false
    private var avatarSwitch = true
    lateinit  var groups: List<ListBuilder>
    lateinit var recyclerView: RecyclerView
    private lateinit var frameLayout: FrameLayout
    var fragment: HeadPreviewFragment? = null
    /**
     * Positions of the department rows in the group, in the same order as departments, so a tapped
     * position maps back to its department by indexOf.
     */
    private var departmentPositions: ArrayList<Int>? = ArrayList()
    private var departments: List<UIUserDepartmentInfo?>? = null
    /**
     * The three indexes hold each optional row's position in the group, or -1 when the row is
     * hidden. A tap position is never -1, so a hidden row's click branch never matches.
     */
    private var shortCodeIndex = 0
    private var emailIndex = 0
    private var phoneIndex = 0

    /**
     * First group position of the custom-attribute rows. Custom attribute i is shown at
     * customAttrsOffset + i.
     */
    private var customAttrsOffset = 0
    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler_view)
        frameLayout = findViewById(IdRes.preview_container)
    }

    override fun getContentViewId(): Int {
        return LayoutRes.activity_profile
    }

    /**
     * Requests fresh user detail for the signed-in user and reloads the profile-modify config
     * whose tip overrides the default "disabled" messages.
     */
    override fun initSecondaryIfOvermuch() {
        YDApiClient.getModelManager().orgModel.getUserDetail(YDLoginModel.getGid())
        commonConfig = YDApiClient.getModelManager().settingModel.modifyProfileConfig
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.title = getString(StringRes.profile_title)
        setting.navigationIcon = NavigationIcon.BACK
    }

    /**
     * Runs before any detail arrives, so rows start with labels only. onUserDetail fills their
     * texts later.
     */
    override fun loadDataAndBindListeners() {
        customAttrs = YDApiClient.getModelManager().settingModel.customAttrs
        // Position 0 is the avatar row, and the name, gender and mobile rows take fixed positions
        // 1, 2 and 3.
        val listBuilder = ListBuilder().addGroupAvatar(YDLoginModel.getGid(), "-1")
        listBuilder.addTextItemAt(getString(StringRes.name_label))
            .addTextItemAt(getString(StringRes.gender_label))
            .addTextItemAt(getString(StringRes.mobile_label))
            .also {
                if (isPhoneHidden) {
                    phoneIndex = -1
                } else {
                    // count is read before the row is added, so it becomes the new row's position.
                    // With phone shown this is 4; with phone hidden, a shown short code and email
                    // take 4 and 5, and customAttrsOffset becomes 6.
                    phoneIndex= it.count
                    it.addTextItemAt(getString(StringRes.phone_label))
                }
            }
            .also {
                if (isShortCodeHidden()) {
                    shortCodeIndex = -1
                } else {
                    shortCodeIndex = it.count
                    it.addTextItemAt(getString(StringRes.short_code_label))
                }
            }
            .also{
                if (isEmailHidden) {
                    emailIndex = -1
                } else {
                    emailIndex = it.count
                    it.addTextItemAt(getString(StringRes.email_label))
                }
            }
        // Taken after every optional row is added, so custom attributes start right after the last
        // visible fixed row.
        customAttrsOffset = listBuilder.count
        customAttrs?.let {
            it.forEach {
                listBuilder.addTextItemAt(it!!.name ?: "")
            }
        }
        groups  =  listOf(listBuilder)
        adapter = ListGroupAdapter(this, groups)
        adapter!!.setOnGroupItemClickListener(object : OnGroupItemClickListener {
            override fun onGroupItemClick(view: View, groupPosition: Int, position: Int) {
                // The avatar row is split by the tapped view: the header image opens the preview,
                // any other part of the row opens the change dialog.
                if (position == 0) {
                    if (view.id == IdRes.list_head_header) {
                        showFragment(view)
                    } else
                        showChangeHeadDialog()
                } else if (position == 1) {
                    // A missing config counts as enabled, and only an explicit disabled config
                    // blocks editing. Each blocked field shows the configured tip when it is
                    // non-empty, otherwise its own default message.
                    if (YDApiClient.getModelManager().settingModel.nameModifyConfig != null && !YDApiClient.getModelManager().settingModel.nameModifyConfig.isEnable) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.name_modify_disabled) else commonConfig?.tip)
                        return
                    }
                    AppNavigator.openSingleModify(context, 0, profile.chsName)
                } else if (position == 2) {
                    if (YDApiClient.getModelManager().settingModel.sexModifyConfig != null && !YDApiClient.getModelManager().settingModel.sexModifyConfig.isEnable) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.gender_modify_disabled) else commonConfig?.tip)
                        return
                    }
                    val list = ArrayList<String?>()
                    list.add(getString(StringRes.gender_first_option))
                    list.add(getString(StringRes.gender_second_option))
                    AppNavigator.showRadioList(context, getString(StringRes.gender_label), list, profile.gender, RadioListActivity.RADIO_TYPE.TYPE_GENDER.ordinal)
                } else if (position == 3) {
                    // A missing binding or modify config counts as enabled. When binding is
                    // enabled it wins over modifying, and the binding web page is opened instead
                    // of the plain editor.
                    val bindMobile = if (YDApiClient.getModelManager().settingModel.mobileBindingConfig != null) YDApiClient.getModelManager().settingModel.mobileBindingConfig.isEnable else true
                    val modifyMobile = if (YDApiClient.getModelManager().settingModel.mobileModifyConfig != null) YDApiClient.getModelManager().settingModel.mobileModifyConfig.isEnable else true
                    if (bindMobile) {
                        Logger.info("bind mobile is open")
                        
                        // The URL arrives in a callback, and the task is posted to the main
                        // executor so the web page opens on the UI thread.
                        YDApiClient.getModelManager().collectionModel.getAppWebUrl("mobileBind", { pair ->
                            TaskManager.getMainExecutor().post(OpenMobileBindUrlTask(pair, this@ProfileActivity))
                        }, null)
                    } else if (!modifyMobile) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.mobile_modify_disabled) else commonConfig?.tip)
                    } else AppNavigator.openSingleModify(context, 1, profile.mobile)
                } else if (position == phoneIndex) {
                    if (YDApiClient.getModelManager().settingModel.phoneModifyConfig != null && !YDApiClient.getModelManager().settingModel.phoneModifyConfig.isEnable) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.phone_modify_disabled) else commonConfig?.tip)
                        return
                    }
                    AppNavigator.openSingleModify(context, 2, profile.phone)
                } else if (position == shortCodeIndex) {
                    if (YDApiClient.getModelManager().settingModel.shortCodeModifyConfig != null && !YDApiClient.getModelManager().settingModel.shortCodeModifyConfig.isEnable) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.short_code_modify_disabled) else commonConfig?.tip)
                        return
                    }
                    AppNavigator.openSingleModify(context, 6, profile.shortCode)
                } else if (position == emailIndex) {
                    if (YDApiClient.getModelManager().settingModel.emailModifyConfig != null && !YDApiClient.getModelManager().settingModel.emailModifyConfig.isEnable) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.email_modify_disabled) else commonConfig?.tip)
                        return
                    }
                    AppNavigator.openSingleModify(context, 3, profile.email)
                } else if (departmentPositions?.contains(position) == true) {
                    val index = departmentPositions?.indexOf(position)
                    val department  = departments!![index!!]
                    if (YDApiClient.getModelManager().settingModel.userPositionModifyConfig != null && !YDApiClient.getModelManager().settingModel.userPositionModifyConfig.isEnable) {
                        showAlertDialog(if (StringUtils.isEmptyOrNull(commonConfig?.tip)) getString(StringRes.position_modify_disabled) else commonConfig?.tip)
                        return
                    }
                    AppNavigator.openSingleModifyDept(context, department!!.deptId, department.job)
                } else {
                    // Maps the position back to its attribute. With customAttrsOffset 6, position
                    // 7 reads customAttrs[1]. The row's current text is passed as the editor's
                    // starting value.
                    val attr  = customAttrs!![position - customAttrsOffset]
                    if (!attr!!.on) {
                        showAlertDialog(getString(StringRes.custom_attr_disabled,attr.name))
                        return
                    }
                    AppNavigator.openSingleModifyKeyed(context, attr.key, attr.name, groups[0].getTextItem(position).text.toString())
                }
            }
        })
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.setAdapter(adapter)
    }

    fun showFragment(v: View) {
        // Looks up an existing fragment by tag first, so a preview added before the activity was
        // recreated is reused rather than duplicated.
        if (fragment == null) fragment = supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as HeadPreviewFragment?
        if (fragment == null) {
            fragment = HeadPreviewFragment()
            // commitAllowingStateLoss lets the add go through even after state has been saved.
            context.supportFragmentManager.beginTransaction().add(IdRes.preview_container, fragment!!, TAG_FRAGMENT).commitAllowingStateLoss()
        }
        if (fragment != null) {
            fragment!!.isAnimating
            fragment!!.useGid(YDLoginModel.getGid())
            val position = IntArray(2)
            v.getLocationOnScreen(position)
            // The avatar's screen rectangle is moved up by the status bar height before the
            // fragment uses it. The preview then animates out of that rectangle within the
            // container's bounds.
            val avatarRect = Rect(position[0], position[1] - DisplayUtils.getStatusBarHeight(context), position[0] + v.width, position[1] - DisplayUtils.getStatusBarHeight(context) + v.height)
            val bounds = Rect(0, 0, frameLayout.width, frameLayout.height)
            fragment!!.showFrom(avatarRect, bounds)
        }
    }


    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    /**
     * Email and phone rows are shown when their config is missing.
     */
    private val isEmailHidden: Boolean
        get() = if (YDApiClient.getModelManager().settingModel.emailModifyConfig != null) YDApiClient.getModelManager().settingModel.emailModifyConfig.isHide else false
    private val isPhoneHidden: Boolean
        get() = if (YDApiClient.getModelManager().settingModel.phoneModifyConfig != null) YDApiClient.getModelManager().settingModel.phoneModifyConfig.isHide else false
    private val isPositionHidden: Boolean
        get() = YDApiClient.getModelManager().settingModel.isHidePosition()

    /**
     * Returns an empty key when the list, the entry or its key is missing, so such a row matches
     * no field.
     */
    private fun getCustomAttrKey(pos : Int) : String {
        return  if (customAttrs==null||customAttrs!![pos]==null||customAttrs!![pos]!!.key==null) "" else customAttrs!![pos]!!.key
    }

    /**
     * Unlike email and phone, the short-code row is hidden when its config is missing.
     */
    private fun isShortCodeHidden(): Boolean {
        return if (YDApiClient.getModelManager().settingModel.shortCodeModifyConfig != null) YDApiClient.getModelManager().settingModel.shortCodeModifyConfig.isHide else true
    }

    /**
     * Fills every row from the received detail, then rebuilds departments and custom fields and
     * refreshes the adapter once.
     */
    @NotificationHandler(name = "NOTIFICATION_USER_DETAIL")
    internal fun onUserDetail(userInfo: UserInfo, customFields : JSONArray?) {
        // Detail for any other user is ignored, and profile is only set here. A tap on an editable
        // row before the first matching detail would read an uninitialised lateinit property.
        if (userInfo.gid != YDLoginModel.getGid()) return
        profile = userInfo
        groups[0].getTextItem(1).setText(profile.chsName)
        // Gender 0 shows the first option label, and any other value shows the second.
        groups[0].getTextItem(2).setText(getString(if (profile.gender == 0) StringRes.gender_first_option else StringRes.gender_second_option))
        groups[0].getTextItem(3).setText(profile.mobile)
        if (phoneIndex != -1) groups[0].getTextItem(phoneIndex).setText(profile.phone)
        if (emailIndex  != -1) groups[0].getTextItem(emailIndex ).setText(profile.email)
        // A null short code leaves the row's previous text in place.
        if (shortCodeIndex != -1 && profile.shortCode != null) groups[0].getTextItem(shortCodeIndex).setText(profile.shortCode)

        // Departments are rebuilt first so that fillCustomFields can stop at the first department
        // row.
        fillDepartmentGroup()

        fillCustomFields(customFields)
        if (adapter != null) adapter!!.notifyDataSetChanged()
    }

    /**
     * When customFields is null, the current custom texts are kept. Otherwise every custom row is
     * matched to a field by key.
     */
    private fun fillCustomFields(customFields : JSONArray?) {
        if (customFields==null) return
      val group  = groups[groups.size-1]
        val  start = this.customAttrsOffset
        val  end = group.count
        val  fieldCounts = customFields.size
        for (i in start until end) {
             // Department rows follow the custom rows, so the first one marks the end of the
             // custom section.
             if (group.getItem(i) is  UserDepartmentItem) break
            val key = getCustomAttrKey(i - start)
            var  flag = true

            // Linear search per row: on a match the row's tag takes the field name and its text
            // takes the field value.
            for (j in 0 until  fieldCounts) {
                if (key == customFields.getJSONObject(j).getString("key")) {
                    flag = false
                    (group.getItem(i) as  ListTextItem).tag = customFields.getJSONObject(j).getString("name")
                    (group.getItem(i)!! as ListTextItem).setText(customFields.getJSONObject(j).getString("value"))
                    break
                }
            }
            // Rows with no matching field are cleared so a value removed on the server does not
            // linger.
            if (flag) {
                (group.getItem(i) as ListTextItem).setText("")
            }
        }
    }

    private fun fillDepartmentGroup() {
        val group = groups[groups.size - 1]
        departments = YDApiClient.getModelManager().orgModel.fetchFullDepartmentNameAndJob(YDLoginModel.getGid())
        if (departments != null) {
            // Walks from the last index down to 0 so that each removal shifts only rows already
            // visited.
            for (j in group.count - 1 downTo -1 + 1) {
                if (j < group.count && group.getItem(j) is UserDepartmentItem) {
                    group.removeItem(j)
                }
            }
        }

        // When positions are hidden, each department row gets an empty job and false for the flag
        // argument.
        val isHidePosition = isPositionHidden
        departmentPositions?.clear()
        for (i in departments!!.indices) {
            val department = departments!![i]
            // Read before addItem, so it records the position the new department row takes.
            departmentPositions?.add(group.count)
            // The i == 0 argument is true only for the first department.
            group.addItem(UserDepartmentItem.create(department!!.entId,department.deptId, department.departmentFullName,  if (isHidePosition) "" else department.job, !isHidePosition, i == 0, false))
        }
    }

    /**
     * Offers camera, album or a hint view, and checks the avatar service before acting on the
     * choice.
     */
    fun showChangeHeadDialog() {
        val items = ArrayList<String>()
        items.add(getString(StringRes.avatar_take_photo))
        items.add(getString(StringRes.avatar_from_album))
        items.add(getString(StringRes.avatar_show_hint))
        val listDialog = ListDialog(context, items)
        listDialog.setItemClickListener {
            // This value is ignored without dismissing, so the dialog stays open.
            if (it == "/out_side") return@setItemClickListener
            listDialog.dismiss()
            var type = -1
            // The choice is matched by its label text, and a value matching no label keeps type
            // -1, which handleAvatarChoice ignores.
            when (it) {
                items[0] -> {
                    type = 0
                }
                items[1] -> {
                    type = 1
                }
                items[2] -> {
                    type = 2
                }
            }
            // Uses the availability cached by onAvatarSwitch when present, otherwise asks the
            // avatar model and waits for its callback.
            if (avatarServiceReady) handleAvatarChoice(avatarSwitch, type) else YDApiClient.getModelManager().avatarModel.isAvatarServiceAvailable { isAvailable ->  handleAvatarChoice(isAvailable, type) }
        }
        listDialog.show()
    }

    /**
     * Reruns the same detail and config requests as the initial setup so the department rows can
     * be rebuilt.
     */
    @NotificationHandler(name = "NOTIFICATION_MY_INFO_POSITION_CHANGED")
    internal fun onPositionChange() {
        initSecondaryIfOvermuch()
    }

    /**
     * Caches the service state so later avatar choices skip the availability query.
     */
    @NotificationHandler(name = "ISAVATARSERVICEAVAILABLE")
    internal fun onAvatarSwitch(avatarSwitch: Boolean) {
        avatarServiceReady = true
        this@ProfileActivity.avatarSwitch = avatarSwitch
    }

    /**
     * Stops with an alert when the service is unavailable, and only types 0, 1 and 2 act.
     */
    private fun handleAvatarChoice(isAvailable: Boolean, type: Int) {
        if (!isAvailable) {
            showAlertDialog(getString(StringRes.avatar_service_unavailable))
            return
        }
        when (type) {
            0 -> {
                PermissionHelper.requestPermissions(object : PermissionHelper.PermissionCallback() {
                    override fun onPermissionResult(type: Int, isAllPermissionGiven: Boolean) {
                        // 3 is the request code passed to requestPermissions below. This result
                        // comes only once every permission is granted; a refusal shows the
                        // helper's settings tip instead.
                        if (type == 3) {
                            AppNavigator.openAvatarCamera(context)
                        }
                    }

                    override fun getActivity(): BaseActivity {
                        return context
                    }
                }, PermissionHelper.AVATAR_PERMISSIONS, 3, true)
            }
            1 -> {
                // The final 2 is the same number onActivityResult checks as its request code to
                // pick up the chosen image.
                AppNavigator.openAlbumWithText(context, true, 1, false, getString(StringRes.album_button_text), 2)
            }
            2 -> {
                showOwnAvatarHint()
            }
        }
    }

    private fun showOwnAvatarHint() {
        showAvatarHint(YDLoginModel.getGid(), true)
    }

    /**
     * Status 0 requests the user detail again, so a newly bound mobile reaches the list through
     * onUserDetail. The log line is written for any status.
     */
    @NotificationHandler(name = "kWebImpNotification")
    private fun onWebImplNotification(status: Int) {
        Logger.info("mobile binding success")
        if (status == 0) YDApiClient.getModelManager().orgModel.getUserDetail(YDLoginModel.getGid())
    }

    /**
     * While the preview fragment is animating, back closes it and the key is consumed. Otherwise
     * back is handled as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment != null && fragment!!.isAnimating) {
                fragment!!.closePreview(false)
                return true
            }
            super.onKeyDown(keyCode, event)
        } else super.onKeyDown(keyCode, event)
    }

     /**
      * Only successful results for request code 2 are handled, and every result is still passed to
      * super.
      */
     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode && requestCode == 2) {
            val count = data?.getIntExtra("size", 0)
            // The editor opens unless the size extra is exactly 0, and it receives the path stored
            // under path0.
            if (count == null || count != 0) {
                val imagePath = data?.getStringExtra("path0")
                AppNavigator.openAvatarEdit(context, imagePath)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only redraws the list so the avatar row can show the newly downloaded image. The gid is not
     * checked.
     */
    @NotificationHandler(name = "NEW_USER_AVATAR_DOWNLAODED")
    internal fun onAvatarChanged(gid: String) {
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Runs on the main executor and wraps the binding URL in the server's redirect endpoint before
     * opening it in a web page.
     */
    private class OpenMobileBindUrlTask(private val pair: Pair<*, *>, var activity: ProfileActivity) : Task() {
        override fun run() {
            var serverAddr: String
            val url = pair!!.second as String
            // Only absolute http or https URLs are forwarded, and anything else is logged and
            // dropped.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Logger.error("mobile bind url is invalid")
                return
            }
            serverAddr = ApiWrapper.getInstance().getServerAddr("jgapp")
            if ("" == serverAddr) return
            // Removes one trailing slash so the joined path does not get a double slash. An
            // address ending in "/" loses only that last character.
            if (serverAddr.lastIndexOf("/") == (serverAddr.length - 1) && serverAddr.length != 0) {
                serverAddr = serverAddr.substring(0, serverAddr.length - 1)
            }
            //添加devtype，appver参数
            val mobileBindUrl = String.format("%s/v3/api/jgapp/openurl?redirect=%s&devtype=mobile&appver=\$appVer\$", serverAddr,
                 DisplayUtils.urlEncode(url))
            // The target URL is encoded into the redirect query, and the $appVer$ text is sent
            // literally as written.
            AppNavigator.openWebDefault(activity.context, mobileBindUrl, 0, null, false, true)
        }

    }

    companion object  {
        /**
         * Tag used both to add the preview fragment and to find it again after recreation.
         */
        const val TAG_FRAGMENT = "ProfileActivity-HeadPreviewFragment"
    }
}
