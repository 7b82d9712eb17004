/*
 * Shows the version-update page in the inherited web view with no menu and starts an upgrade check
 * when it loads. When the upgrade-info notification arrives, it reloads the page from the upgrade
 * URL. Downloads started by the page go through handleApkUrl, which passes apk links carrying
 * version parameters to UpgradeNotifier and sends anything else to the external browser.
 */
package im.xinda.youdu.ui.activities

import android.content.Context
import android.content.Intent

import androidx.annotation.LayoutRes

import app.chat.view.AppNavigator
import app.chat.view.UpgradeManager

import com.tencent.smtt.sdk.WebView

import im.xinda.youdu.sdk.datastructure.tables.UpgradeInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.widget.UpgradeNotifier

import im.xinda.youdu.R.layout as LayoutRes2
import im.xinda.youdu.R.string as StringRes

class DownloadOrUpdateActivity : WebActivity() {
    private val context2: Context = this

    private var upgradeInfo: UpgradeInfo? = null

    @LayoutRes
    override fun getContentViewId(): Int = LayoutRes2.com_download_or_update_activity

    override fun initSecondaryIfOvermuch() {

    }

    override fun findViewsId() {
        super.findViewsId()
    }

    override fun handleIntent(intent: Intent): Boolean {
        super.handleIntent(intent)
        showMenu = false
        isSystemWeb = true
        mTitle = getString(StringRes.version_update)
        return false
    }

    override fun loadDataAndBindListeners() {
        super.loadDataAndBindListeners()
        UpgradeManager.getInstance().checkUpgrade(true) //更新检测
    }

    override fun setWebSettings(webView: WebView) {
        super.setWebSettings(webView)
        // Every download the page triggers goes to handleApkUrl first; when that returns false,
        // the URL opens in the external browser.
        webView.setDownloadListener { url, _, _, _, _ ->
            if (!handleApkUrl(url))
                AppNavigator.openBrowser(context2,url)
        }
    }

    // Hands an apk link carrying verName/verCode query parameters to the upgrade notifier
    private fun handleApkUrl(url: String): Boolean {
        val queryStart = url.indexOf("?")
        if (queryStart == -1){
            Logger.error("download apk:$url")
            return false
        }
        val query = url.substring(queryStart+1)
        val arguments = DisplayUtils.parseQueryString(query)?:return false
        // Example: for x.apk?verName=2.1&verCode=21, realUrl is x.apk and version is 2.1, and
        // verCode only has to parse as an integer. A missing key or a non-numeric verCode throws,
        // which is logged and returns false.
        val realUrl = url.substring(0,queryStart)
        try {
            val version = arguments["verName"] as String
            Integer.parseInt(arguments["verCode"] as String)
            UpgradeNotifier.upgrade(realUrl,version)
            return true
        } catch (e: Exception){
            Logger.error(e.toString())
        }
        return false
    }

    @NotificationHandler(name = "FetchUpgradeInfoComplted")
    private fun didFetchUpgradeInfo(upgradeInfo: UpgradeInfo, fetchFromHttp: Boolean) {
        if (fetchFromHttp) //网络获取到的升级信息才被缓存
            this.upgradeInfo = upgradeInfo
        // Reads the cached field, not the parameter, so info from a non-network fetch never sets
        // the URL itself, but it does reload an earlier network result.
        if (this.upgradeInfo != null) {
            url = this.upgradeInfo!!.upgradeUrl
            loadUrl(url)
        }
    }
}
