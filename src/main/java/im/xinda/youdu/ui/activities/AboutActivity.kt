/*
 * Builds the About screen: one list group whose header shows the app name and build number, with
 * text rows that are added and removed at runtime. Each row is told apart by its tag string,
 * compared against localized resource strings, so row order and text decide what a tap does. The
 * update row is kept at index 0 and the invitation row at index 1. applyConfig holds back
 * invitation settings until the update row exists. Help articles arrive asynchronously and are
 * appended at the end; the footer holds legal links and a clickable ICP record line.
 */
package im.xinda.youdu.ui.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.pm.PackageInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.HelpInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.utils.PackageUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.ViewUtils
import im.xinda.youdu.ui.adapter.ListGroupAdapter
import im.xinda.youdu.ui.adapter.base.OnGroupItemClickListener
import im.xinda.youdu.ui.decorations.ListGroupDecoration

import app.ui.list.ChildAdapterHolder
import app.ui.list.ListBuilder

import app.chat.view.AppNavigator
import app.chat.view.UpgradeManager

import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.string as StringRes

import config.DeviceConfig

/**
 *  关于界面
 */
class AboutActivity : BaseActivity() {
    /**
     * Action picked for a tapped row; HELPList is the fallback for any tag that matches none of
     * the four fixed strings.
     */
    enum class DispatchType {
        UPDATE, INVITE, FEEDBACK, FEEDBACKT, HELPList
    }

    /**
     * Holds the activity itself, so the inner header holder and the navigator calls can use it.
     */
    var context = this
    /**
     * Null means no upgrade info is known yet, and refreshUpgradeItem then asks UpgradeManager for
     * a check.
     */
    var upgradeInfo: UpgradeInfo? = null
    /**
     * Holds exactly one ListBuilder, and every access goes through groups[0]; it is assigned in
     * loadDataAndBindListeners, and lateinit access before that throws.
     */
    lateinit var groups: MutableList<ListBuilder>
    /**
     * Assigned only when the help fetch returns a non-empty list.
     */
    lateinit var helpList: MutableList<HelpInfo>
    lateinit var recyclerView: RecyclerView
    var adapter: ListGroupAdapter? = null
    /**
     * Invitation config held back while row 0 is not the update row, because the invitation row
     * must sit at index 1, right after the update row.
     */
    var applyConfig: JSONObject? = null

    private lateinit var copyRightTV: TextView
    private lateinit var privacyPolicyTv: TextView
    private lateinit var serviceTermTv: TextView
    private lateinit var footerLayout: LinearLayout

    override fun getContentViewId(): Int = LayoutRes.ac_about

    override fun findViewsId() {
        recyclerView = findViewById(IdRes.recycler)
        copyRightTV = findViewById(IdRes.tv_tm)
        privacyPolicyTv = findViewById(IdRes.tv_privacy_policy)
        serviceTermTv = findViewById(IdRes.tv_service_term)
        footerLayout = findViewById(IdRes.footer)
    }

    override fun initSetting(setting: ToolbarConfig) {
        setting.apply {
            title = getString(StringRes.s_about)
            navigationIcon = NavigationIcon.BACK
        }
    }

    override fun handleIntent(intent: Intent?): Boolean {
        return false
    }

    /**
     * Reads the tag of the row at pos in the single group and returns the first of the four fixed
     * strings it equals; any other tag, such as a help title, gives HELPList.
     */
    private fun resolveDispatchType(pos: Int) = when {
        groups[0].getTextItem(pos).tag == getString(StringRes.s_update) -> {
            DispatchType.UPDATE
        }
        groups[0].getTextItem(pos).tag == getString(StringRes.s_invitation)?:"" -> {
            DispatchType.INVITE
        }
        groups[0].getTextItem(pos).tag == getString(StringRes.feed_back) -> {
            DispatchType.FEEDBACK
        }
        groups[0].getTextItem(pos).tag == getString(StringRes.s_complaints) -> {
            DispatchType.FEEDBACKT
        }
        else -> DispatchType.HELPList
    }

    override fun loadDataAndBindListeners() {
         // Starts with two rows, feedback then complaints; the header view comes from the
         // ChildAdapterHolder below.
         groups = mutableListOf(ListBuilder().addTextItemAt(getString(StringRes.feed_back)).addTextItemAt(getString(StringRes.s_complaints))
                .setGroupHelper(object : ChildAdapterHolder {
                    override fun createView(): View {
                        val aboutView = LayoutInflater.from(context).inflate(LayoutRes.item_about_view, null) as LinearLayout
                        val nameView = aboutView.findViewById<TextView>(IdRes.tv_name)
                        val versionView = aboutView.findViewById<TextView>(IdRes.tv_version)
                        nameView.text = getAppVersionLabel()
                        // Shows the formatted build number from buildVersion, e.g.
                        // "build(3.1.2045)".
                        versionView.text = "build($buildVersion)"
                        return aboutView
                    }
                }).setTipsPosition(0))

        adapter = ListGroupAdapter(this, groups)
        // Only childPos decides the action, since the adapter holds a single group.
        adapter!!.setOnGroupItemClickListener { view, parentPos, childPos ->
            when (resolveDispatchType(childPos)) {
                DispatchType.UPDATE -> {
                    AppNavigator.openUpgrade(context, upgradeInfo)
                }
                DispatchType.INVITE -> {
                    AppNavigator.openInvitationShow(context)
                }
                DispatchType.FEEDBACK -> {
                    gotoFeedBack()
                }
                DispatchType.FEEDBACKT -> {
                    // Opens an external complaints page titled with the complaints string.
                    AppNavigator.openWebTitled(context, "https://support.qq.com/product/PRODUCT_ID", 0, getString(StringRes.s_complaints))
                }
                DispatchType.HELPList -> {
                    openHelpItem(childPos)
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(ListGroupDecoration())
        recyclerView.adapter = adapter
        serviceTermTv.setOnClickListener(this::onServiceTermClick)
        privacyPolicyTv.setOnClickListener(this::onPrivacyPolicyClick)

        if (DeviceConfig.isLegalLinksHidden()) {
            copyRightTV.visibility = View.GONE
            privacyPolicyTv.visibility = View.GONE
            serviceTermTv.visibility = View.GONE
        }

        // Runs before loadHelpList, so help rows fetched later are not the ones removed here.
        if (DeviceConfig.isLastGroupItemHidden()) {
            groups[0].removeItem(groups[0].count - 1);
        }

        loadHelpList()
        setupIcpLink()
    }

    /**
     * Relies on icp_format placing the record number verbatim in the text: indexOf finds where it
     * starts, and only that range becomes clickable.
     */
    private fun setupIcpLink() {
        val textView = findViewById<TextView>(IdRes.tv_icp)
        val text = this.getString(StringRes.icp_format, "粤ICP备15035175号-7A")
        val ss = SpannableString(text)

        val link = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Open the ICP query URL
                val url = "https://beian.miit.gov.cn/#/Integrated/index"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }

            // Keeps the default span styling but sets the separator color and drops the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds) // Call super to get the default styling
                // Set the color of the link
                ds.color = ViewUtils.getColor(this@AboutActivity, ColorRes.separator_color)
                ds.isUnderlineText = false
            }
        }

        val startIndex = ss.indexOf("粤ICP备15035175号-7A")
        val endIndex = startIndex + "粤ICP备15035175号-7A".length
        ss.setSpan(link, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = ss
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun loadHelpList() {
        // The callback thread is not assumed, so runOnUiThread moves the changes to groups and the
        // adapter onto the main thread.
        YDApiClient.modelManager.collectionModel.getHelpList { list: MutableList<HelpInfo>?  ->
            runOnUiThread { fillHelpGroup(list) }
        }
    }

    /**
     * A null or empty list leaves the group unchanged; otherwise each title is appended after the
     * existing rows, and a repeated call appends them again.
     */
    private fun fillHelpGroup(list: MutableList<HelpInfo>?) {
        if(list != null && list!!.size > 0 ) {
            helpList = list!!
            for( info in list ) {
                groups[0].addTextItemAt(info.title)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * At this point row 0 is normally not the update row yet, so the invitation config is buffered
     * in applyConfig; refreshUpgradeItem then inserts the update row and applies it.
     */
    override fun initSecondaryIfOvermuch() {
        didFetchInvitationGet(YDApiClient.modelManager.otherModel.invitationConfig)
        refreshUpgradeItem()
    }

    @NotificationHandler(name = "kDownloadApkResult")
    internal fun onDownloadApkResult(upgradeInfo: UpgradeInfo) {
        // refreshUpgradeItem re-reads upgradeInfo from the upgrade model on its first line, so the
        // row reflects the model's value.
        this.upgradeInfo = upgradeInfo
        refreshUpgradeItem()
    }

    /**
     * Trace: if the model has no info, it starts an upgrade check and leaves the rows alone. If
     * row 0 is not the update row, it inserts one at 0 and calls itself again. The second pass
     * takes the first branch, sets the row's expanded flag when the version is not the latest, and
     * applies any buffered invitation config.
     */
    private fun refreshUpgradeItem() {
        upgradeInfo = YDApiClient.modelManager.upgradeModel.upgradeInfo
        if (upgradeInfo == null) {
            UpgradeManager.getInstance().checkUpgrade(true)
        } else {
            if (groups[0].getTextItem(0).tag == getString(StringRes.s_update)) {
                val info = upgradeInfo
                groups[0].getItem(0).isExpanded = info != null && !DisplayUtils.isLatestVersion(this, info)
                adapter?.notifyDataSetChanged()
                // The tag check on index 1 keeps the invitation row from being re-evaluated once
                // it is already in place.
                if (applyConfig != null && groups[0].getItem(1).tag != getString(StringRes.s_invitation)) {
                    updateInvitationItem(applyConfig)
                }
            } else {
                groups[0].addTextItemAt(getString(StringRes.s_update), 0)
                adapter?.notifyDataSetChanged()
                refreshUpgradeItem()
            }
        }
    }

    @NotificationHandler(name = "kNotificationInvitationGet")
    private fun didFetchInvitationGet(invitationConfig: JSONObject?) {
        if (groups[0].getItem(0).tag != getString(StringRes.s_update)) {
            applyConfig = invitationConfig
        } else {
            applyConfig = null
            updateInvitationItem(invitationConfig)
        }
    }

    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private fun didFetchUpgradeInfo(info: UpgradeInfo?, fromHttp: Boolean) {
        // Results not fetched over HTTP are ignored.
        if (!fromHttp) return
        // With no info yet, the update row is inserted at 0 first, so a buffered invitation can
        // then take index 1.
        if (upgradeInfo == null) {
            groups[0].addTextItemAt(getString(StringRes.s_update), 0)
            adapter?.notifyDataSetChanged()
            if (applyConfig != null && groups[0].getItem(1).tag != getString(StringRes.s_invitation)) {
                updateInvitationItem(applyConfig)
            }
        }
        upgradeInfo = info
        refreshUpgradeItem()
    }

    private fun updateInvitationItem(invitationConfig: JSONObject?) {
        // The invitation row is shown only if the config exists, its "enable" flag is true, the
        // limit check passes and the device config does not disable invitations.
        val shouldShowApply = (invitationConfig != null
                && invitationConfig.getBooleanValue("enable")
                && DisplayUtils.isLimitEnabled()
                && !DeviceConfig.isInvitationDisabled())
        // Index 1 is the invitation slot; a group with fewer than two rows is treated as having no
        // invitation row, which avoids calling getItem(1) out of range.
        val isExistsApply = if (groups[0].count < 2) false else groups[0].getItem(1).tag == getString(StringRes.s_invitation)
        if (shouldShowApply) {
            if (!isExistsApply) {
                groups[0].addTextItemAt(getString(StringRes.s_invitation), 1)
                adapter?.notifyDataSetChanged()
            }
        } else if (isExistsApply) {
            groups[0].removeItem(1)
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Opens the first help entry whose title equals the tapped row's tag; if nothing matches,
     * nothing happens.
     */
    private fun openHelpItem(pos:Int){
        for( info in helpList ) {
            if (groups[0].getItem(pos).tag == info.title) {
                AppNavigator.openWebTitled(this, info.url, 0, info.title)
                return
            }
        }
    }


    /**
     * 点击服务条款
     */
    private fun onServiceTermClick(view: View) {
        AppNavigator.openCopyrightWeb(context)
    }


    /**
     * 点击用户协议与隐私政策
     */
    private fun onPrivacyPolicyClick(view: View) {
        AppNavigator.openPrivacyPolicy(context)
    }

    /**
     * Produces "<name> V<versionName>"; the name comes from a string resource when the package
     * name matches case-insensitively, and from LanguageUtil otherwise. If the package lookup
     * fails, it logs the error and returns an empty string.
     */
    private fun getAppVersionLabel(): String {
        var appVersionLabel = ""
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // 获取app版本信息
            val versionName = packageInfo.versionName
            var hiddenAppName: String
            hiddenAppName = if ("im.xinda.youdu".equals(PackageUtils.getPackageName(context), ignoreCase = true)) {
                context.resources.getString(StringRes.s_public_enshrine_docular)
            } else {
                LanguageUtil.getAppName()
            }
            appVersionLabel = "$hiddenAppName V$versionName"
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(e)
        }
        return appVersionLabel

    }

    // 获取app内部版本号
    private val buildVersion: String
        /**
         * Recomputed on every read; empty if the package lookup fails.
         */
        private get() {
            var buildVersion = ""
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                buildVersion = formatVersionCode(PackageInfoCompat.getLongVersionCode(packageInfo))
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error(e)
            }
            return buildVersion
        }

    /**
     * Splits the code as M·1000000 + mm·10000 + pppp. Example: 3012045 gives 3012045/1000000 = 3,
     * 3012045/10000 = 301 and 301 % 100 = 1, and 3012045 % 10000 = 2045, so "3.1.2045".
     */
    private fun formatVersionCode(versionCode: Long): String {
        val firstValue = versionCode / 1000000
        val secondValue = versionCode / 10000 % 100
        val thirdValue = versionCode % 10000
        return String.format("%d.%d.%d", firstValue, secondValue, thirdValue)
    }

    /**
     * 去反馈界面
     */
    fun gotoFeedBack(){
        // When the server flag is false, a tip dialog is shown instead of the feedback screen.
        val serverSupport33 = YDApiClient.modelManager.settingModel.isServerSupport3_3
        if(!serverSupport33){
            showAlertDialog(getString(StringRes.s_feedback_tip))
        }else{
            AppNavigator.openFeedback(context)
        }
    }

}
