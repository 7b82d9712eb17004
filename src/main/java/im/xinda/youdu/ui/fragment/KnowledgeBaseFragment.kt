/*
 * Hosts a stack of in-app web pages on a non-swipeable ViewPager and connects those pages to
 * native features such as file picking, camera, location, SMS, QR scanning, uploads and
 * organisation pickers. A URL arrives through the shared view model and is passed to addWebPage.
 * That pushes a fresh YDWebView and rewrites the URL on a background executor through
 * AutoReplaceTagTask. The result is then loaded into the current page on the main thread, or an
 * error code is shown instead. WebPageHandler and WebChromeHandler track loading, errors and
 * progress; the progress drives the host activity's progress bar and the toolbar and menu state.
 * Native requests from a page go through the "youdu" bridge and usually start another screen,
 * whose result returns in onActivityResult keyed by request code and is sent back to the page
 * through webInterface or a javascript: URL. onCreateView must run before any page is added,
 * because viewPager and pagerAdapter are dereferenced without checks.
 */
package im.xinda.youdu.ui.fragment

import app.dialog.AlertDialogBuilder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.fastjson.JSONObject
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.location.BridgeListener
import app.location.SmsObserver
import config.DeviceConfig
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.item.Banner
import im.xinda.youdu.sdk.item.LocationInfo
import im.xinda.youdu.sdk.item.SmsInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.notification.NotificationHandler
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.task.TaskWrapper
import im.xinda.youdu.sdk.lib.utils.DeviceUtils
import im.xinda.youdu.sdk.lib.utils.FileUtils
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDOtherModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.observer.SmsImpl
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.item.BindInfoByCodeResponse
import im.xinda.youdu.sdk.utils.ChatViewUtils
import im.xinda.youdu.sdk.utils.DateUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import im.xinda.youdu.ui.activities.MainActivity
import im.xinda.youdu.ui.adapter.WorkAdapter
import im.xinda.youdu.ui.dialog.ConfirmDialog
import im.xinda.youdu.ui.dialog.DialogButtonClick
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.web.InteractWebImplCall
import im.xinda.youdu.ui.web.YDWebView
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.ui.widget.NonSlideViewPager
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean
import app.jsbridge.InteractWebBridge
import app.jsbridge.WebSettingsConfigurer
import kotlin.math.min
import lib.homhomlib.design.SlidingLayout
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import org.jetbrains.annotations.NotNull
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes
import app.activity.SdkBootstrap

/**
 * Implements InteractWebImplCall so the page bridge can call back into this fragment, and
 * SlidingListener so the sliding background header can report drag offsets. Most state below is
 * plain mutable fields touched from the main thread, with background work handed off through
 * TaskManager executors and posted back.
 */
class KnowledgeBaseFragment : Fragment(), InteractWebImplCall, SlidingLayout.SlidingListener {
    /**
     * Assigned in onAttach by casting the host activity, so any host that does not implement
     * WorkFragment.h5ProgressBarListener fails with a ClassCastException at attach time.
     */
    private var progressListener: WorkFragment.h5ProgressBarListener? = null
    private var progressContainer: FrameLayout? = null
    private var progressText: TextView? = null
    private var reloadButton: Button? = null
    /**
     * Last web error code recorded by either onReceivedError overload; ErrorViewUpdateTask formats
     * it into the error text.
     */
    private var errorCode = 0
    /**
     * Both bridge objects are created lazily on the first setupWebView call, and that one instance
     * is then shared by every web view in the stack. Code that calls webInterface!! before any web
     * view exists throws.
     */
    private var jsBridge: JavascriptBridge? = null
    private var webInterface: InteractWebBridge? = null
    /**
     * Read only in onCreateOptionsMenu; when true the custom menu is inflated instead of the
     * per-URL name button or the file menu.
     */
    private var showCustomMenu = false
    private var hasCustomMenuItem = false
    /**
     * Toggled by the page through enableMenu, and switched off by loadUrl when the URL carries
     * hideydmenu=1. When false, onCreateOptionsMenu adds only the toolbar items.
     */
    private var menuEnabled = false
    /**
     * lastProgress is the highest progress accepted for the current load and currentProgress is
     * the value last drawn by the animator. updateProgress ignores any value not above both, and
     * the pair only returns to zero through resetLastProgress and progressHideTask.
     */
    private var lastProgress = 0
    private var currentProgress = 0
    private var smsObserver: SmsObserver? = null
    /**
     * Epoch milliseconds of the last shortcut reload, used by onAppChange to throttle refreshes to
     * one per 20 seconds.
     */
    private var lastAppRefreshTime: Long = 0
    private var toolbarEnabled = true
    private var homeEnabled = false
    private var backEnabled = false
    /**
     * pageLoaded is set when a load fails, cleared when a new load starts, and checked in
     * onPageFinished to decide whether the page body must be inspected for an error page.
     */
    private var pageLoading = false
    private var pageLoaded = false
    private var locationCallback: BridgeListener? = null
    /**
     * Passed to BridgeListener.requestLocation and cleared once the first location permission
     * grant arrives, so later requests run with false.
     */
    private var pageReady = true
    /**
     * Kept in a field so the retry in onActivityResult, which runs after returning from location
     * settings, uses the same mock-detection choice as the original request.
     */
    private var mockDetected = false
    private var permissionCallback: PermissionHelper.PermissionCallback? = null
    private var recyclerView: RecyclerView? = null
    private var viewPager: NonSlideViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private var slidingLayout: SlidingLayout? = null
    private var enterpriseNameView: TextView? = null
    private var backgroundLayout: LinearLayout? = null
    private var workAdapter: WorkAdapter? = null
    private var showFileMenu = true
    /**
     * Result of the last file selection, handed to whichever chooser callback is pending. Entries
     * can stay null when a path extra is missing (request code 2), even though fireFileCallbacks
     * casts the array to non-null Uris.
     */
    private var fileUris = arrayOfNulls<Uri>(0)
    /**
     * filePathCallback comes from onShowFileChooser (multi-value) and singleFilePathCallback from
     * openFileChooser (single value). fireFileCallbacks answers and nulls each one, so a chooser
     * request is answered at most once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var singleFilePathCallback: ValueCallback<Uri>? = null
    /**
     * Maps a page URL to the label the page asked for through setMenuName. Because the key is the
     * exact URL, navigating to any other URL makes the button disappear until the page sets a name
     * again.
     */
    private val menuNames = HashMap<String, String>()
    /**
     * Pages in display order: index i is ViewPager page i, and the top of the stack is the newest
     * page. The pager adapter reads its count and views straight from this stack.
     */
    private val webViewStack = Stack<YDWebView>()
    /**
     * One client, chrome client and download listener are shared by every web view, so their
     * fields describe whichever page fired the last callback.
     */
    private val webClient = WebPageHandler()
    private val chromeClient = WebChromeHandler()
    private val downloadHandler = DownloadHandler()
    /**
     * Reused for every progress change; updateProgress re-targets and restarts it rather than
     * creating a new animator.
     */
    private val progressAnimator = ValueAnimator()
    /**
     * Wrapped in a TaskWrapper so the same instance can be posted by hideProgressBarDelayed and
     * removed again by showProgressBar. This lets a new load cancel a hide that is still pending.
     * It also zeroes currentProgress so the next load can draw the bar from the start.
     */
    private val progressHideTask = TaskWrapper(object : Task() {
        override fun run() {
            currentProgress = 0
            (activity as BaseActivity?)!!.progressbar.visibility = View.GONE
        }
    })
    /**
     * Activity-scoped, so a URL set by another fragment of the same activity reaches
     * observeUrlChanges here.
     */
    private val sharedViewModel: SharedYouduViewModel by activityViewModels()
    /**
     * Used by startCamera. Permission code 3 starts a photo capture whose result arrives as
     * request 4, and code 7 starts a video capture whose result arrives as request 5. The photo
     * name is kept in the static ChatActivity.albumFileName so the request-4 branch can rebuild
     * the file path.
     */
    private var cameraPermissionCallback: PermissionHelper.PermissionCallback? =
        object : PermissionHelper.PermissionCallback() {
            override fun hostActivity(): BaseActivity {
                return SdkBootstrap.getCurrentActivity() as BaseActivity
            }

            override fun onPermissionResult(requestCode: Int, flag: Boolean) {
                when (requestCode) {
                    3 -> {
                        ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                        AppNavigator.takePhoto(context, ChatActivity.albumFileName, 4)
                    }

                    7 -> AppNavigator.openVideoCapture(context, 5)
                }
            }
        }

    /**
     * 更新进度条宽度
     *
     * @param progress 进度
     */
    private fun updateProgressBarWidth(progress: Int) {
        // Width is screen width times progress over 100, multiplied first so integer division
        // loses little; for example a 1080 px screen at 45 gives 486 px. The cast requires the
        // host to be MainActivity and the bar to sit in a RelativeLayout.
        val layoutParams =
            (activity as MainActivity?)!!.progressbar.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = DisplayUtils.getScreenWidth(
            context
        ) * progress / 100
        (activity as MainActivity?)!!.progressbar.layoutParams = layoutParams
    }

    /**
     * 上传选中的文件到会话空间或网络硬盘，结果回调给网页。
     *
     * @param path 文件路径
     */
    private fun uploadFile(path: String?) {
        // svrType 1 uploads into session space and every other value uploads to the net disk, both
        // into webInterface.bucketId. The JSON result is escaped into a single-quoted string for
        // onUploadFileResult and dropped when no page is current.
        if (webInterface!!.svrType == 1) {
            YDApiClient.getModelManager().msgModel
                .uploadFileToSessionSpace(webInterface!!.bucketId, path) { result: JSONObject ->
                    val currentWebView = getCurrentWebView() ?: return@uploadFileToSessionSpace
                    currentWebView.loadUrl("javascript:onUploadFileResult('" + escapeForJs(result.toJSONString()) + "')")
                }
        } else {
            YDApiClient.getModelManager().msgModel
                .uploadFileToNetDisk(webInterface!!.bucketId, path) { result: JSONObject ->
                    val currentWebView = getCurrentWebView() ?: return@uploadFileToNetDisk
                    currentWebView.loadUrl("javascript:onUploadFileResult('" + escapeForJs(result.toJSONString()) + "')")
                }
        }
    }

    /**
     * 计算需要回退的步数：
     * 由当前位置向前查找第一个url以原始地址开头的历史记录，返回其相对当前位置的偏移（负数）；
     * 找不到时返回0。
     *
     * @param webView
     * @return
     */
    fun getBackStepCount(webView: YDWebView): Int {
        // Scans history backwards starting one entry before the current one; the current entry
        // itself is never tested. With entries A,B,C,D at current index 3, if C fails the test and
        // B passes, j stops at 1 and the method returns 1 - 3 = -2, so goBackOrForward(-2) lands
        // on B. It returns 0 when nothing matches or the current index is 0.
        val webBackForwardList = webView.copyBackForwardList()
        // 由后向前遍历
        var j = webBackForwardList.currentIndex - 1
        while (j >= 0) {
            val item = webBackForwardList.getItemAtIndex(j)
            // url以原始地址开头时，即为需要回退到的位置
            if (item.url.startsWith(item.originalUrl)) {
                break
            }
            j--
        }
        return if (j >= 0) {
            j - webBackForwardList.currentIndex
        } else 0
    }

    /**
     * 应用安装信息发生变化
     */
    @NotificationHandler(name = "kNotificationAppInfoListUpdated")
    private fun onAppChange() {
        // The field starts at 0, so the first notification always refreshes; any further
        // notification within 20000 ms of the last refresh is ignored. The timestamp is taken when
        // the asynchronous fetch is started, not when it finishes.
        if (System.currentTimeMillis() - lastAppRefreshTime > 20000) {
            loadShortCuts()
            lastAppRefreshTime = System.currentTimeMillis()
        }
    }

    /**
     * 获取应用快捷方式并刷新列表
     */
    private fun loadShortCuts() {
        // After the list is refreshed, each returned app's cached head image is removed so updated
        // icons are loaded again. A null result still reaches refreshAppLists, which then clears
        // the shortcut list.
        YDApiClient.getModelManager().collectionModel
            .fetchShortCuts { appInfoList ->
                refreshAppLists(appInfoList)
                if (null != appInfoList) {
                    for (appInfo in appInfoList) {
                        ImageLoader.getInstance().removeHead(appInfo.appId)
                    }
                }
            }
    }

    /**
     * 初始化sms观察者
     */
    @Synchronized
    private fun initSmsObserver() {
        // Synchronized with a null check, so only one observer is created and registered however
        // often SMS access is confirmed. It is unregistered and nulled in onDestroyView. SMS
        // results go to the page current at delivery time and are dropped when there is none.
        if (null == smsObserver) {
            smsObserver = SmsObserver(context, Handler(), object : SmsImpl {
                override fun onSms(what: Int, smsInfoList: List<SmsInfo>) {
                    val currentWebView = getCurrentWebView() ?: return
                    webInterface!!.onSmsResult(currentWebView, what, smsInfoList)
                }

                override fun onNewSms(info: SmsInfo) {
                    val currentWebView = getCurrentWebView() ?: return
                    webInterface!!.onNewSms(currentWebView, info)
                }
            })
            smsObserver!!.register()
        }
    }

    /**
     * Posted to the main executor because web views must be driven from the main thread, and
     * because callers such as onActivityResult branches and getDevId may want the page looked up
     * when the task runs rather than now.
     */
    private fun runJavascript(script: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                val currentWebView: WebView = getCurrentWebView() ?: return
                currentWebView.loadUrl(script)
            }
        })
    }

    /**
     * 转义后放入JavaScript单引号字符串中
     */
    private fun escapeForJs(json: String): String {
        // Backslashes are doubled before quotes are escaped; in the reverse order the backslash
        // added for each quote would be doubled too. Example: a'b\c becomes a\'b\\c, which is safe
        // inside '...'.
        return json.replace("\\", "\\\\").replace("'", "\\'")
    }

    /**
     * 创建一个WebView对象
     *
     * @return
     */
    private fun createWebView(): YDWebView {
        // Every new page is configured by setupWebView, so it shares the fragment's clients and
        // bridge objects.
        val webView = YDWebView(getBaseActivity() as Context)
        setupWebView(webView)
        return webView
    }

    /**
     * Observed with viewLifecycleOwner, so delivery stops when the view is destroyed. Because
     * LiveData hands its latest value to a new observer, a recreated view pushes the last URL
     * again as a fresh page.
     */
    private fun observeUrlChanges() {
        sharedViewModel.knowledgeUrl.observe(
            viewLifecycleOwner
        ) { url: String? ->
            if (url != null) {
                addWebPage(url)
            }
        }
    }

    /**
     * 重新加载当前网页
     *
     * @param view
     */
    private fun onReloadClick(view: View) {
        // Reloads only the visible page; the reload button on the error container is the caller.
        if (null != getCurrentWebView()) {
            getCurrentWebView()!!.reload()
        }
    }

    /**
     * 更新Toolbar状态。
     */
    private fun refreshToolbar() {
        // showIndex is clamped to the last stack index, so the stack must not be empty. Back is
        // enabled when the visible page has history or more than two pages are stacked. The
        // toolbar icon itself follows only canGoBack of the visible page. Any pending progress bar
        // is also scheduled to hide.
        val wv = webViewStack
        val showIndex = min(wv.size - 1, viewPager!!.currentItem)
        val webView = wv[showIndex]
        backEnabled = webView.canGoBack()
        if (wv.size > 2) {
            backEnabled = true
        }
        hideProgressBarDelayed()
        (activity as MainActivity?)!!.setToolbar(
            getString(StringRes.knowledge_base),
            if (webView.canGoBack()) BaseActivity.NavigationIcon.BACK else BaseActivity.NavigationIcon.NONE
        )
    }

    /**
     * The upload call receives the negation of reduceQuality. The pair from the callback is copied
     * into a Kotlin Pair for onUploadResult and dropped when no page is current.
     */
    override fun onUploadImage(path: String, reduceQuality: Boolean) {
        YDApiClient.getModelManager().msgModel
            .uploadImageOnly(
                path,
                !reduceQuality
            ) { pair ->
                val currentWebView = getCurrentWebView() ?: return@uploadImageOnly
                webInterface!!.onUploadResult(currentWebView, path, Pair(pair.first, pair.second))
            }
    }

    /**
     * 监听转发多个网络硬盘文件结束
     */
    @NotificationHandler(name = "NOTIFICATION_REPOST_NETDISK_FINISH")
    private fun onRepostFinish() {
        (activity as BaseActivity?)!!.showHint(getString(StringRes.repost_finished), true)
    }

    /**
     * Walks the list from the end so that removing index i does not shift the indexes still to be
     * visited. For example, with three apps where those at 2 and 0 are already shortcuts, index 2
     * and then index 0 are removed without skipping. A null shortcut list leaves the list
     * unchanged.
     */
    private fun removeInstalledApps(
        shortcutList: List<AppInfo>?,
        allSystemAppInfos: ArrayList<AppInfo>
    ) {
        if (null != shortcutList) {
            for (i in allSystemAppInfos.indices.reversed()) {
                val appInfo = allSystemAppInfos[i]
                if (null != UIModel.findAppInfo(shortcutList, appInfo.appId)) {
                    allSystemAppInfos.removeAt(i)
                }
            }
        }
    }

    /**
     * 回调选择文件结果
     */
    @Suppress("UNCHECKED_CAST")
    private fun fireFileCallbacks() {
        // Answers both pending callbacks from the same fileUris and clears them, so an empty array
        // also serves as a cancel answer. The single-value callback gets the first Uri, or a Uri
        // parsed from the empty_file_uri string resource when nothing was picked.
        if (null != filePathCallback) {
            Logger.debug("using filePathCallBack")
            filePathCallback!!.onReceiveValue(fileUris as Array<Uri>)
            filePathCallback = null
        }
        if (null != singleFilePathCallback) {
            Logger.debug("using filePathCallBack1")
            singleFilePathCallback!!.onReceiveValue(if (fileUris.isNotEmpty()) fileUris[0] else Uri.parse(getString(StringRes.empty_file_uri)))
            singleFilePathCallback = null
        }
    }

    /**
     * Runs when the enterprise-name notification fires and updates the header label, if the view
     * exists.
     */
    @NotificationHandler(name = "kGetEnterpriseName")
    private fun resetTitle(enterpriseName: String?) {
        enterpriseNameView?.text = enterpriseName
    }

    /**
     * The banner is stored even when null. With a banner, the shortcut "more" entry shows when
     * DeviceConfig hides banners and otherwise shows only when the banner itself is not shown. A
     * null banner leaves showShortcutMore unchanged.
     */
    @NotificationHandler(name = "kFetchCompanyBanner")
    private fun onBanner(banner: Banner?) {
        workAdapter?.banner = banner
        if (null != banner) {
            if (DeviceConfig.isBannerHidden()) {
                workAdapter?.showShortcutMore = true
            } else workAdapter?.showShortcutMore = !banner.show()
        }
        workAdapter?.notifyDataSetChanged()
    }

    /**
     * Splits all known apps into system and enterprise lists, then removes apps already present as
     * shortcuts so none appears twice. For example, an app whose id is in the shortcuts disappears
     * from whichever list held it. The casts assume both halves of the split are ArrayLists.
     */
    private fun refreshAppLists(shortcutList: List<AppInfo>?) {
        workAdapter?.shortcutAppInfos = if (null != shortcutList) ArrayList(shortcutList) else null
        val p = UIModel.splitToSystemAndEntAppInfos(
            YDApiClient.getModelManager().collectionModel.appInfos
        )
        removeInstalledApps(
            shortcutList,
            p.first as ArrayList<AppInfo>
        )
        removeInstalledApps(
            shortcutList,
            p.second as ArrayList<AppInfo>
        )
        workAdapter?.systemAppInfos = p.first as ArrayList<AppInfo>
        workAdapter?.userAppInfos = p.second as ArrayList<AppInfo>
        workAdapter?.notifyDataSetChanged()
    }

    /**
     * 是否可以回退
     *
     * @return
     */
    fun canGoBackInWebView(): Boolean {
        // True when a custom view is showing, when a page above the first is visible, or on the
        // first page when its history has an entry getBackStepCount can return to. Page 0 with
        // history but no matching entry counts as not able to go back.
        if (chromeClient.hasCustomView()) {
            return true
        }
        return if (viewPager!!.currentItem > 0 || viewPager!!.currentItem == 0 && webViewStack.size > 0 && (webViewStack[0].canGoBack() && getBackStepCount(
                webViewStack[0]
            ) < 0)
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Used before location access; it shares the host-based dialog with confirmClose and differs
     * only in the strings.
     */
    fun confirmLeave(taskCallback: TaskCallback<Boolean>) {
        showConfirmDialog(
            StringRes.location_confirm_title,
            StringRes.location_confirm_content,
            taskCallback
        )
    }

    fun showConfirmDialog(
        titleId: Int,
        contentId: Int,
        taskCallback: TaskCallback<Boolean>
    ) {
        // Answers false at once, without a dialog, when no page is current or the page URL yields
        // no host. Otherwise the host is inserted into the message, and the answer is true only
        // when the pressed button's text equals the allow string. The dialog is not cancelable, so
        // it cannot be dismissed without a button.
        val currentWebView = getCurrentWebView()
        if (null == currentWebView) {
            taskCallback.onFinished(false)
            return
        }
        val host = DisplayUtils.getHost(currentWebView.url)
        if (StringUtils.isEmptyOrNull(host)) {
            taskCallback.onFinished(false)
            return
        }
        val dialog = AlertDialogBuilder(context)
            .setContent(getString(contentId, host))
            .setTitleText(getString(titleId))
            .setHighlightPositive(true)
            .setPositiveText(getString(StringRes.allow))
            .setNegativeText(getString(StringRes.cancel))
            .setButtonListener(object : DialogButtonClick {
                override fun onButtonClick(text: String) {
                    taskCallback.onFinished(text == getString(StringRes.allow))
                }
            })
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Guards SMS access, as used by fetchSmsBy and onSmsContentObserver.
     */
    fun confirmClose(taskCallback: TaskCallback<Boolean>) {
        showConfirmDialog(
            StringRes.sms_confirm_title,
            StringRes.sms_confirm_content,
            taskCallback
        )
    }

    /**
     * 获取当前显示的网页
     *
     * @return
     */
    fun getCurrentWebView(): YDWebView? {
        // Returns null before the view exists, and also after onDestroyView has cleared the stack,
        // because the current index is then no longer below the stack size.
        return if (null != viewPager && viewPager!!.currentItem < webViewStack.size) {
            webViewStack[viewPager!!.currentItem]
        } else null
    }

    /**
     * 获取网页出错时显示的容器
     *
     * @return
     */
    fun getProgressContainer(): FrameLayout? {
        return progressContainer
    }

    /**
     * 获取网页容器
     *
     * @return
     */
    fun getViewPager(): NonSlideViewPager? {
        return viewPager
    }

    /**
     * 获取定位对象，用于通知网页定位结果。
     *
     * @return 定位对象
     */
    fun getLocationCallback(): BridgeListener? {
        return locationCallback
    }

    /**
     * 获取显示网页的适配器
     *
     * @return
     */
    fun getPagerAdapter(): PagerAdapter? {
        return pagerAdapter
    }

    /**
     * 获取显示网页的列表。
     *
     * @return
     */
    fun getWebViewStack(): Stack<YDWebView> {
        // Returns the live stack itself, so changes made by callers affect paging directly.
        return webViewStack
    }

    /**
     * 回退。
     */
    fun goBack() {
        // 优先退出自定义视图
        if (chromeClient.hasCustomView()) {
            // Checks in order: a custom view is closed first, then the visible page steps back
            // within its own history to the entry found by getBackStepCount. Only if neither
            // applies is the page popped. For example, with three pages showing index 2 and no
            // usable history, the pager moves to 1 and the pop loop removes index 2, leaving two
            // pages. Each popped view is stopped and destroyed.
            chromeClient.onHideCustomView()
            return
        }
        val wv = webViewStack
        val showIndex = min(wv.size - 1, viewPager!!.currentItem)
        val webView = wv[showIndex]
        if (webView.canGoBack()) {
            val backStepCount = getBackStepCount(webView)
            if (backStepCount < 0) {
                webView.goBackOrForward(backStepCount)
                return
            }
        }
        if (showIndex > 0) {
            viewPager!!.setCurrentItem(showIndex - 1, true)
            // 移除当前页及其之后的网页
            while (webViewStack.size > showIndex) {
                val popWebView = webViewStack.pop()
                popWebView.stopLoading()
                popWebView.removeAllViews()
                popWebView.destroy()
            }
            pagerAdapter!!.notifyDataSetChanged()
        }
        refreshToolbar()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Pushes an empty web view and starts URL processing. The URL is later loaded into whichever
     * page is current when ApplyTagResultTask runs, so callers that want the new page shown set
     * the pager's current item themselves, as PageStartedWebViewClient does.
     */
    fun addWebPage(url: String) {
        webViewStack.add(createWebView())
        pagerAdapter!!.notifyDataSetChanged()
        fetchUrlInfo(url)
    }

    /**
     * Lets the next load's progress values, which start low, pass the lastProgress check in
     * updateProgress.
     */
    fun resetLastProgress() {
        lastProgress = 0
    }

    //浮窗拖动
    override fun onSlidingStateChange(headerOrBottomView: View, state: Int) {}
    /**
     * The offset is compared with 85 dp converted to pixels, and only the excess becomes the
     * background's top margin. For example, if 85 dp is 255 px, an offset of 300 gives a 45 px
     * margin, and anything below 255 gives 0.
     */
    override fun onSlidingOffset(headerOrBottomView: View, percent: Float) {
        val params =
            backgroundLayout!!.layoutParams as LinearLayout.LayoutParams
        if (percent >= DisplayUtils.dpToPx(
                context,
                85F
            )
        ) {
            params.topMargin = (percent - DisplayUtils.dpToPx(context, 85F)).toInt()
        } else {
            params.topMargin = 0
        }
        backgroundLayout!!.layoutParams = params
    }

    override fun onSlidingChangePointer(headerOrBottomView: View, position: Int) {}

    override suspend fun bindInfoByCode(code: String): BindInfoByCodeResponse {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * 在后台处理url后显示网页。
     *
     * @param url 原始Url地址。
     */
    fun fetchUrlInfo(url: String) {
        // autoReplaceTag runs on the global executor, off the main thread. Its result is applied
        // on the main thread by ApplyTagResultTask.
        TaskManager.getGlobalExecutor()
            .post(AutoReplaceTagTask(url, this))
    }

    /**
     * 在当前网页中加载url。
     *
     * @param url 网址
     */
    fun loadUrl(url: String?) {
        // The hideydmenu=1 check is a plain substring match anywhere in the URL, and it only turns
        // the menu off; it never turns it on.
        if (null == url) return
        if (menuEnabled && url.contains("hideydmenu=1")) {
            enableMenu(false)
        }
        val currentWebView = getCurrentWebView()
        currentWebView?.loadUrl(url)
    }

    /**
     * Each of these bridge setters stores a flag and invalidates the options menu, so
     * onCreateOptionsMenu runs again and rebuilds the toolbar from the new value.
     */
    override fun enableGoBack(enable: Boolean) {
        backEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    override fun enableHome(enable: Boolean) {
        homeEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    override fun enableMenu(enable: Boolean) {
        menuEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    override fun enableToolbar(enable: Boolean) {
        toolbarEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    /**
     * Nothing is sent back to the page when the user declines; on consent the observer is created
     * if needed and the fetch is started with the page's arguments.
     */
    override fun fetchSmsBy(
        requestId: Int,
        index: Int,
        count: Int,
        lowerTime: Long,
        key: String?
    ) {
        confirmClose { yes: Boolean ->
            if (yes) {
                initSmsObserver()
                smsObserver!!.fetchSms(requestId, index, count, lowerTime, key)
            }
        }
    }

    /**
     * Overrides Fragment.getContext, so every use of context in this class is the host activity.
     * It throws when the fragment is detached.
     */
    override fun getContext(): Context {
        return (activity as Context?)!!
    }

    /**
     * Throws when no page is current; callers on the bridge side rely on a page being shown.
     */
    override fun getActivityCurrentWebView(): WebView {
        return getCurrentWebView()!!
    }

    /**
     * The device id is wrapped in a one-key JSON object and passed to the page's onGetDevId
     * through runJavascript.
     */
    override fun getDevId() {
        val obj = JSONObject()
        obj["devId"] = DeviceUtils.getDeviceId(YDApiClient.getContext())
        runJavascript("javascript:onGetDevId('" + obj.toJSONString() + "')")
    }

    override fun getYdTodoContent() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun goBackToLoginTab() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * 获取系统位置信息
     */
    fun requestLocation(
        isRetry: Boolean,
        detectMockLocation: Boolean
    ) {
        // Stored first so the settings-return retry in onActivityResult reuses the same flag.
        mockDetected = detectMockLocation
        // The permission callback is built on the first call and reused for every later request,
        // so it keeps the values it captured when it was created.
        if (null == permissionCallback) {
            permissionCallback = object : PermissionHelper.PermissionCallback() {
                override fun hostActivity(): BaseActivity {
                    return getBaseActivity()
                }

                override fun onPermissionResult(requestCode: Int, flag: Boolean) {
                    // Request code 8 is the location permission requested below. Once it is
                    // granted, the shared BridgeListener instance becomes the location callback,
                    // and pageReady is cleared before the request starts.
                    if (requestCode == 8) {
                        pageReady = false
                        setLocationCallback(BridgeListener.instance)
                        // Ensures the settings prompt or the fake-location alert appears at most
                        // once per request, even if the location callback fires several times.
                        val errorHandled = AtomicBoolean(false)
                        val isRetry = isRetry
                        getLocationCallback()!!.requestLocation(
                            { pair: Pair<Int?, LocationInfo?> ->
                                val errorCode = pair.first
                                val locationInfo = pair.second
                                // Error codes 12 and 13 on a first attempt raise a prompt. Its
                                // settings button opens location settings with request code 8,
                                // which leads to a retry from onActivityResult with isRetry true;
                                // the other button reports a null location to the page.
                                if ((errorCode == 13 || errorCode == 12) && !isRetry) {
                                    if (!errorHandled.get()) {
                                        showConfirmPrompt(
                                            LanguageUtil.getAppName() +
                                                    "要求使用你的地理位置，请在位置设置中打开GPS和无线网络，是否允许",
                                            DialogButtonClick { button: String ->
                                                if (button.equals("去设置", ignoreCase = true)) {
                                                    AppNavigator.openLocationSettings(
                                                        context as Activity,
                                                        8
                                                    )
                                                } else {
                                                    webInterface!!.onLocationResult(
                                                        getCurrentWebView(),
                                                        null
                                                    )
                                                }
                                            },
                                            "去设置", "取消"
                                        )
                                        errorHandled.set(true)
                                        return@requestLocation
                                    }
                                    // Reached when the prompt has already been shown; a null
                                    // result is reported and control then continues to the checks
                                    // below.
                                    webInterface!!.onLocationResult(getCurrentWebView(), null)
                                }
                                // Only when mock detection was requested does a Fake result raise
                                // the alert, and its listener finishes the host activity whichever
                                // button is pressed.
                                if (mockDetected) {
                                    if (errorCode != null &&
                                        errorCode == LocationInfo.Type.Fake.value
                                    ) {
                                        if (!errorHandled.get()) {
                                            hostActivity().showAlertDialog(
                                                getString(StringRes.fake_location_title),
                                                getString(StringRes.fake_location_content),
                                                getString(StringRes.fake_location_positive),
                                                DialogButtonClick { button: String ->
                                                    hostActivity().finish()
                                                }, getString(StringRes.fake_location_negative)
                                            )
                                            errorHandled.set(true)
                                        }
                                    }
                                }
                                // Every callback not returned from above reports its location,
                                // which may be null, to the page current at that moment.
                                webInterface!!.onLocationResult(getCurrentWebView(), locationInfo)
                            },
                            pageReady,
                            mockDetected
                        )
                    }
                }

                override fun onDenied(requestCode: Int) {
                    webInterface!!.onLocationResult(getCurrentWebView(), null)
                }

                override fun onDeniedPermissions(
                    activity: BaseActivity,
                    requestCode: Int,
                    deniedPermissions: Array<String>
                ) {
                    webInterface!!.onLocationResult(getCurrentWebView(), null)
                }

            }
        }
        // Location permission is requested with request code 8, the same code onPermissionResult
        // checks.
        PermissionHelper.requestPermissionsWithTip(
            permissionCallback,
            PermissionHelper.LOCATION,
            8, true
        )
    }

    /**
     * The cast throws unless the fragment is attached to a BaseActivity.
     */
    fun getBaseActivity(): BaseActivity {
        return activity as BaseActivity
    }

    /**
     * Consent leads to a first-attempt request (isRetry false); refusal reports a null location to
     * the page.
     */
    override fun observerLocation(detectMockLocation: Boolean) {
        confirmLeave { yes: Boolean ->
            if (yes) {
                requestLocation(false, detectMockLocation)
            } else {
                webInterface!!.onLocationResult(getCurrentWebView(), null)
            }
        }
    }

    /**
     * Request 8 and the QR result code are handled whatever the result code is. All other codes
     * act only on RESULT_OK, and on any other result a pending file chooser is answered with an
     * empty array. super is called last in every path that does not return early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 8) {
            // Waits 500 ms after returning from settings before checking the permission, then
            // retries or reports null.
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (PermissionHelper.hasPermissions(context, PermissionHelper.LOCATION)) {
                        requestLocation(true, mockDetected)
                    } else {
                        webInterface?.onLocationResult(getCurrentWebView(), null)
                    }
                }
            }, 500)
        } else if (requestCode == 49374) {
            // A successful scan with no "content" extra gives an empty string; any other result
            // code gives null.
            val result = if (resultCode == Activity.RESULT_OK) {
                data!!.getStringExtra("content") ?: ""
            } else {
                null
            }
            webInterface?.onScanQRCodeResult(getCurrentWebView(), result)
        } else if (resultCode == Activity.RESULT_OK) {
            //intent接受成功
            when (requestCode) {
                1 -> {
                    // Reads pathSize and then keys path0 through pathN-1; for example, pathSize 2
                    // reads path0 and path1. Each is wrapped as a file Uri before the chooser
                    // callbacks fire.
                    val pathSize = data!!.getIntExtra("pathSize", 0)
                    fileUris = arrayOfNulls(pathSize)
                    for (p in 0 until pathSize) {
                        val path = data.getStringExtra("path$p")
                        fileUris[p] = Uri.fromFile(File(path))
                    }
                    fireFileCallbacks()
                }

                2 -> {
                    // Same shape as request 1, but the count key is "size" and missing paths leave
                    // null slots in fileUris.
                    val recentFileSize = data!!.getIntExtra("size", 0)
                    fileUris = arrayOfNulls(recentFileSize)
                    for (i in 0 until recentFileSize) {
                        val path = data.getStringExtra("path$i")
                        if (null != path) fileUris[i] = Uri.fromFile(File(path))
                    }
                    fireFileCallbacks()
                }

                // The photo saved under ChatActivity.albumFileName is shown in the single-photo
                // screen, whose result comes back as request 6 carrying the path.
                4 ->
                    //拍照完成，打开单张图片界面
                    AppNavigator.openSinglePhoto(
                        getContext(),
                        FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.albumFileName,
                        getString(StringRes.photo_title),
                        6
                    )

                // Video capture result: its path becomes the only chooser result.
                5 -> {
                    val path = data!!.getStringExtra("videoPath")

                    //同选择文件，使用路径，使用file uri
                    fileUris = arrayOf(Uri.fromFile(File(path)))
                    fireFileCallbacks()
                }

                // Single-photo screen result: the confirmed image path becomes the only chooser
                // result.
                6 -> {
                    val path = data!!.getStringExtra("path")
                    //使用file uri
                    fileUris = arrayOf(Uri.fromFile(File(path)))
                    fireFileCallbacks()
                }

                // Album pick for the page bridge rather than the chooser; the first path goes to
                // onAlbumSelected and is dropped when no page is current.
                7 -> {
                    //相册
                    val path = data!!.getStringExtra("path0")
                    val currentWebView = getCurrentWebView() ?: return
                    webInterface!!.onAlbumSelected(currentWebView, path)
                }

                // Returns the picked file id and name to the page's open-file request.
                9 -> {
                    val fileId = data!!.getStringExtra("fileId")
                    val fileName = data.getStringExtra("fileName")
                    val currentWebView = getCurrentWebView() ?: return
                    webInterface!!.onOpenFileResult(currentWebView, fileId, fileName)
                }

                // Uploads each returned path separately, so the page receives one
                // onUploadFileResult per file.
                16 -> {
                    val pathSize = data!!.getIntExtra("pathSize", 0)
                    for (p in 0 until pathSize) {
                        val path = data.getStringExtra("path$p")
                        uploadFile(path)
                    }
                }

                17 -> {
                    val path = data!!.getStringExtra("path0")
                    uploadFile(path)
                }
                // Same photo flow as request 4, but the confirmed image returns as request 20,
                // which uploads it instead of answering a chooser.
                18 ->
                    //拍照完成，打开单张图片界面
                    AppNavigator.openSinglePhoto(
                        getContext(),
                        FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.albumFileName,
                        getString(StringRes.photo_title),
                        20
                    )
                19 -> {
                    val path = data!!.getStringExtra("videoPath")
                    uploadFile(path)
                }
                20 -> {
                    val path = data!!.getStringExtra("path")
                    uploadFile(path)
                }
                // Organisation lookups for the picked users or departments run on the global
                // executor; the results are posted back on the main thread.
                100 -> {
                    TaskManager.getGlobalExecutor()
                        .post(CollectSelectedUsersTask(data, this@KnowledgeBaseFragment))
                }

                102 -> {
                    TaskManager.getGlobalExecutor()
                        .post(CollectSelectedDeptsTask(data, this@KnowledgeBaseFragment))
                }

                // The picked ids open document management, with no session ids and the page's
                // document name; its result returns as request 23.
                22 -> {
                    val arrayList =
                        data!!.getSerializableExtra("SELECTED_DEPTANDUSERIDS") as ArrayList<String>
                    AppNavigator.openDocumentManage(
                        context,
                        arrayList,
                        ArrayList(),
                        webInterface!!.getDocNameText(),
                        0,
                        23
                    )
                }

                // Without docOrigin, the list holds ids without an underscore (user ids) or ids of
                // the form a_b (departments). For example, "3_1024" calls
                // getUIDepartmentInfoFromMem(3, 1024). Each becomes a name, id and type triple and
                // is sent through onInviteResult. With docOrigin, only the first session id is
                // used and the result goes through onForwardDocumentMobileResult.
                23 -> if (data == null) {
                    return
                } else {
                    val docOrigin = data.getStringExtra("docOrigin")
                    val docRight = data.getIntExtra("manageType", 1)
                    val addList = ArrayList<ArrayList<Pair<String, String?>>>()
                    if (docOrigin == null) {
                        val sdIds = data.getSerializableExtra("list") as ArrayList<String>
                        for (id in sdIds) {
                            val member = ArrayList<Pair<String, String?>>()
                            var type: String?
                            if (id.indexOf("_") == -1) {
                                val info = AppSessionManager.getCurrent().orgModel.findUserInfo(
                                    id.toLong()
                                )
                                type = UIModel.getOrgDisplayName(info)
                                member.add(Pair("memberName", type))
                                type = info.gid.toString()
                                member.add(Pair("memberId", type))
                                member.add(Pair("memberType", "user"))
                            } else {
                                val ids = id.split("_")
                                val uiDept = YDApiClient.getModelManager().orgModel
                                    .getUIDepartmentInfoFromMem(ids[0].toInt(), ids[1].toLong())
                                type = uiDept.name
                                member.add(Pair("memberName", type))
                                type = uiDept.deptId.toString()
                                member.add(Pair("memberId", type))
                                member.add(Pair("memberType", "dept"))
                            }
                            addList.add(member)
                        }
                        val onInviteResult = JSONObject()
                        onInviteResult["docRight"] = docRight
                        onInviteResult["addList"] = addList
                        runJavascript("javascript:onInviteResult('" + escapeForJs(onInviteResult.toJSONString()) + "')")
                    } else {
                        val sessionIdList = data.getSerializableExtra("list") as ArrayList<String>
                        val member = ArrayList<Pair<String, String?>>()
                        val ssInfo = YDApiClient.getModelManager().sessionModel.findSessionInfo(sessionIdList[0])
                        var type: String? = ssInfo.title
                        member.add(Pair("memberName", type))
                        type = ssInfo.sessionId
                        member.add(Pair("memberId", type))
                        member.add(Pair("memberType", "session"))
                        addList.add(member)
                        val onForwardDocumentMobileResult = JSONObject()
                        onForwardDocumentMobileResult["docRight"] = docRight
                        onForwardDocumentMobileResult["addList"] = addList
                        onForwardDocumentMobileResult["docOrigin"] = docOrigin
                        runJavascript("javascript:onForwardDocumentMobileResult('" + escapeForJs(onForwardDocumentMobileResult.toJSONString()) + "')")
                    }
                }

                // With docOrigin "origin-other" (case-insensitive), the session is returned to the
                // page right away. Otherwise document management opens for that session and
                // reports back as request 23.
                24 -> {
                    val sessionId = data!!.getStringExtra("sessionId")
                    val docName = data.getStringExtra("docName")
                    val docOrigin = data.getStringExtra("docOrigin")
                    val sessionIds = ArrayList<String>()
                    sessionIds.add(sessionId!!)
                    if (docOrigin != null && docOrigin.equals("origin-other", ignoreCase = true)) {
                        val addList = ArrayList<ArrayList<Pair<String, String?>>>()
                        val member = ArrayList<Pair<String, String?>>()
                        member.add(Pair("memberName", docName!!))
                        member.add(Pair("memberId", sessionId))
                        member.add(Pair("memberType", "session"))
                        addList.add(member)
                        val onForwardDocumentMobileResult = JSONObject()
                        onForwardDocumentMobileResult["addList"] = addList
                        onForwardDocumentMobileResult["docOrigin"] = docOrigin
                        runJavascript("javascript:onForwardDocumentMobileResult('" + escapeForJs(
                            onForwardDocumentMobileResult.toJSONString()
                        ) + "')")
                        return
                    }
                    AppNavigator.openDocumentManage(
                        context, ArrayList(), sessionIds, docName, 0, 23
                    )
                }
                else -> {}
            }
        } else if (null != filePathCallback || null != singleFilePathCallback) {
            //失败时也要回调，否则会导致后续选择无效
            fileUris = arrayOfNulls(0)
            fireFileCallbacks()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs before the view exists; progressListener is taken from the host activity here.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        progressListener = getActivity() as WorkFragment.h5ProgressBarListener
    }

    /**
     * Nothing is added while no page is current or visible. With the toolbar enabled, web_toolbar
     * is inflated, the action bar is shown and the home item follows homeEnabled; otherwise the
     * action bar is hidden. Custom items follow only when menuEnabled is true: web_custom when
     * showCustomMenu is set, otherwise the per-URL name button, otherwise the file menu when
     * showFileMenu allows it.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val currentWebView = getCurrentWebView()
        if (null != currentWebView && currentWebView.visibility == View.VISIBLE) {
            if (toolbarEnabled) {
                inflater.inflate(MenuIds.web_toolbar, menu)
                (activity as MainActivity?)!!.setToolbar(
                    getString(StringRes.knowledge_base),
                    if (backEnabled) BaseActivity.NavigationIcon.BACK else BaseActivity.NavigationIcon.NONE
                )
                (activity as MainActivity?)!!.supportActionBar?.show()
                menu.findItem(IdRes.action_home).isVisible = homeEnabled
            } else {
                (activity as MainActivity?)!!.supportActionBar
                    ?.hide()
            }

            if (!menuEnabled) {
                super.onCreateOptionsMenu(menu, inflater)
                return
            }
            hasCustomMenuItem = false
            if (showCustomMenu) {
                inflater.inflate(MenuIds.web_custom, menu)
            } else {
                val menuName =
                    if (null != getCurrentWebView()) menuNames[getCurrentWebView()!!.url] else null
                if (!StringUtils.isEmptyOrNull(menuName)) {
                    hasCustomMenuItem = true
                    inflater.inflate(MenuIds.web_menu_name, menu)
                    val menuItem = menu.findItem(IdRes.menu_name_item)
                    val actionView = menuItem.actionView
                    val textView = actionView?.findViewById<ColorGradButton>(IdRes.menu_name_button)
                    textView?.isEnabled = true
                    // A click sends the button's current text to the page's onMenuClick.
                    textView?.setOnClickListener { v: View ->
                        if (null != webInterface) webInterface!!.onMenuClick(
                            getCurrentWebView()!!,
                            (v as ColorGradButton).text.toString()
                        )
                    }
                    textView?.text = menuName
                } else {
                    if (showFileMenu) inflater.inflate(MenuIds.web_file, menu)
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registers this fragment's @NotificationHandler methods; onDestroyView clears them, so
        // the two calls must stay paired.
        NotificationCenter.scanHandlers(this)
        val rootView =
            inflater.inflate(LayoutRes.fragment_knowledge_base, container, false)
        slidingLayout =
            rootView
                .findViewById<View>(IdRes.sliding_layout) as SlidingLayout
        slidingLayout!!.setSlidingListener(this)
        val backgroundView: View =
            slidingLayout!!.getBackgroundView()
        backgroundLayout =
            backgroundView.findViewById<View>(IdRes.background_layout) as LinearLayout
        enterpriseNameView =
            backgroundView.findViewById<View>(IdRes.enterprise_name) as TextView
        enterpriseNameView!!.text = YDApiClient
            .getModelManager().orgModel
            .enterpriseName
        // Starts with no lists; refreshAppLists and onBanner fill it in later.
        workAdapter = WorkAdapter(activity!!, null, null)
        recyclerView =
            rootView
                .findViewById<View>(IdRes.recycler_view) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.adapter = workAdapter
        viewPager = rootView
            .findViewById<View>(IdRes.view_pager) as NonSlideViewPager
        progressContainer = rootView
            .findViewById<View>(IdRes.error_layout) as FrameLayout
        progressText = rootView
            .findViewById<View>(IdRes.error_text) as TextView
        reloadButton = rootView
            .findViewById<View>(IdRes.reload_button) as Button
        reloadButton!!.setOnClickListener { button: View -> onReloadClick(button) }
        // The pages are the web views themselves. instantiateItem adds the view at a position to
        // the pager, destroyItem removes it, and isViewFromObject compares by identity. The count
        // always equals the stack size.
        pagerAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                viewPager!!.removeView(obj as View)
            }

            override fun getCount(): Int {
                return webViewStack.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }

            override fun instantiateItem(container: View, position: Int): Any {
                val v = webViewStack[position]
                viewPager!!.addView(v)
                return v
            }
        }
        viewPager!!.adapter = pagerAdapter
        // Keeps up to 20 pages on either side of the current one attached, so stacked web views
        // keep their loaded state while the user moves between them.
        viewPager!!.offscreenPageLimit = 20

        (getActivity() as MainActivity).setUnread(1, UIModel.countAppOrHtml())
        (activity as MainActivity?)!!.progressbar.progressDrawable =
            (activity as MainActivity?)!!
                .drawableOf(ColorRes.web_progress)
        (activity as MainActivity?)!!.progressbar.secondaryProgress = 0
        // 设置ProgressBar为透明
        (activity as MainActivity?)!!.progressbar
            .setBackgroundColor(Color.argb(0, 0, 0, 0))
        // The web pager is shown and the sliding workspace layout hidden, so this screen opens on
        // the web content.
        viewPager!!.visibility = View.VISIBLE
        slidingLayout!!.visibility = View.GONE

        return rootView
    }

    /**
     * Destroys every stacked web view and empties the stack, so getCurrentWebView returns null
     * until a new view adds pages again. The SMS observer is unregistered and the notification
     * handlers are removed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        smsObserver?.unregister()
        smsObserver = null
        for (webView in webViewStack) {
            webView.removeAllViews()
            webView.destroy()
        }
        webViewStack.clear()
        NotificationCenter.clearHandlers(this)
    }

    /**
     * The up arrow goes back only when canGoBackInWebView agrees and always consumes the event.
     * action_home closes any custom view, pops every page above the first, then takes the first
     * page back to its history target, and falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                if (canGoBackInWebView()) {
                    goBack()
                }
                activity?.invalidateOptionsMenu()
                return true
            }

            IdRes.action_home -> {
                if (chromeClient.hasCustomView()) {
                    chromeClient.onHideCustomView()
                }
                if (webViewStack.size > 1) {
                    viewPager!!.setCurrentItem(0, true)
                    while (webViewStack.size > 1) {
                        val popWebView = webViewStack.pop()
                        popWebView.stopLoading()
                        popWebView.removeAllViews()
                        popWebView.destroy()
                    }
                    pagerAdapter!!.notifyDataSetChanged()
                }
                if (webViewStack.size > 0) {
                    val backStepCount = getBackStepCount(webViewStack[0])
                    if (backStepCount < 0) {
                        webViewStack[0].goBackOrForward(backStepCount)
                    }
                    refreshToolbar()
                }
                activity?.invalidateOptionsMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts listening for SMS only after the user agrees in the host dialog; refusal does
     * nothing.
     */
    override fun onSmsContentObserver() {
        confirmClose { yes: Boolean ->
            if (yes) {
                initSmsObserver()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation starts here rather than in onCreateView because viewLifecycleOwner is
        // available from this point.
        observeUrlChanges()
    }

    override fun orientationLandscape() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun orientationPortrait() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun orientationUnspecified() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * Set to the shared BridgeListener when location permission is granted.
     */
    fun setLocationCallback(locationCallback: BridgeListener?) {
        this.locationCallback = locationCallback
    }

    override fun requestMediaPermission() {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * 更新当前网页的进度条。
     *
     * @param progress 进度。
     */
    fun updateProgress(progress: Int) {
        // Example: with both counters at 30, a progress of 60 animates the bar from 30 to 60 over
        // 300 ms, and a later 50 is ignored. If the bar is hidden while the counters are non-zero,
        // the load's bar has already finished and the call is ignored. When both are zero the bar
        // is shown again first. Nothing happens while the user is not authenticated.
        if (progress <= lastProgress || progress <= currentProgress) return
        if (!YDLoginModel.isAuthed()) {
            //如果没授权，则直接返回
            return
        }
        if ((activity as BaseActivity?)!!.progressbar.visibility == View.GONE) {
            //试图刷新已消逝的进度条
            if (currentProgress != 0 || lastProgress != 0) {
                return
            } else {
                showProgressBar()
            }
        }
        lastProgress = progress

        progressAnimator.setIntValues(currentProgress, progress)
        progressAnimator.duration = 300
        // Listeners are cleared before one is added so that restarts do not stack them. Reaching
        // 100 schedules the delayed hide, which resets currentProgress.
        progressAnimator.removeAllUpdateListeners()
        progressAnimator.addUpdateListener { animation: ValueAnimator? ->
            val update = progressAnimator.animatedValue as Int
            //动画过程中收到重复的调用，不需要重复设置进度
            if (update == currentProgress) return@addUpdateListener
            currentProgress = update
            updateProgressBarWidth(currentProgress)
            if (currentProgress == 100) {
                //结束时，将进度条会复位
                hideProgressBarDelayed()
            }
        }
        progressAnimator.start()
    }

    /**
     * The camera permission is requested with code 3, which then starts the scanner; the scan
     * itself reports back through the QR-code branch of onActivityResult. A denial, in either
     * form, reports a null scan result to the page.
     */
    override fun scanQRCode(isbdcon: Boolean) {
        PermissionHelper.requestPermissions(object : PermissionHelper.PermissionCallback() {
            override fun hostActivity(): BaseActivity {
                return getContext() as BaseActivity
            }

            override fun onPermissionResult(requestCode: Int, flag: Boolean) {
                super.onPermissionResult(requestCode, flag)
                if (requestCode == 3) {
                    AppNavigator.startQrScan(
                        getContext() as Activity,
                        2, isbdcon
                    )
                }
            }

            override fun onDenied(requestCode: Int) {
                webInterface!!.onScanQRCodeResult(getCurrentWebView(), null)
            }

            override fun onDeniedPermissions(
                activity: BaseActivity,
                requestCode: Int,
                deniedPermissions: Array<String>
            ) {
                super.onDeniedPermissions(activity, requestCode, deniedPermissions)
                webInterface!!.onScanQRCodeResult(getCurrentWebView(), null)
            }
        }, PermissionHelper.CAMERA, 3)
    }

    override fun setDocShowClose(enable: Boolean) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun setDocgoBack() {}
    override fun setDocgoShowBack() {}
    /**
     * Stores the label under the current page's URL and rebuilds the menu; it throws if no page is
     * current.
     */
    override fun setMenuName(menuName: String) {
        menuNames[getCurrentWebView()!!.url] = menuName
        activity!!.invalidateOptionsMenu()
    }

    /**
     * Color.parseColor throws on unknown names or malformed strings. Both exception types are
     * logged with the input, and the status bar is left unchanged.
     */
    override fun setStatusBarColor(color: String, isGray: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                try {
                    ChatViewUtils.applyStatusBarColor(
                        (getContext() as BaseActivity).window,
                        Color.parseColor(color),
                        isGray
                    )
                } catch (e: IllegalArgumentException) {
                    Logger.error("$e,color:$color")
                } catch (e: StringIndexOutOfBoundsException) {
                    Logger.error("$e,color:$color")
                }
            }
        })
    }

    override fun share(url: String) {}
    /**
     * When the fragment becomes visible, the model's new-install flag is cleared.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            YDApiClient.getModelManager().collectionModel.setNewInstalled(
                false
            )
        }
    }

    override fun startCamera() {
        PermissionHelper.requestPermissions(
            cameraPermissionCallback,
            PermissionHelper.CAMERA, 3
        )
    }

    /**
     * Page-triggered back navigation follows the same rules as the toolbar arrow.
     */
    override fun ydBackWebWindow() {
        if (canGoBackInWebView()) {
            goBack()
        }
    }

    override fun ydClosewebWindow() {}
    override fun ydShowToastSave(enable: Boolean) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    /**
     * 配置网页的设置、客户端与JS接口
     *
     * @param webView
     */
    fun setupWebView(webView: WebView) {
        // Registers the objects as the JavaScript globals java_native and youdu; onPageFinished
        // relies on window.java_native.getSource existing. The web view is also registered for
        // context menus.
        val settings = webView.settings
        WebSettingsConfigurer.configure(getBaseActivity(), settings)
        webView.webViewClient = webClient
        webView.setDownloadListener(downloadHandler)
        webView.webChromeClient = chromeClient
        if (null == jsBridge) jsBridge = JavascriptBridge()
        if (null == webInterface) webInterface = InteractWebBridge(this, this)
        webView.addJavascriptInterface(jsBridge, "java_native")
        webView.addJavascriptInterface(webInterface, "youdu")
        registerForContextMenu(webView)
    }

    /**
     * The first text becomes the positive button and the second the negative one; extra texts are
     * ignored. The dialog cannot be cancelled with back, so the listener receives a button press.
     */
    fun showConfirmPrompt(
        prompt: String,
        callback: DialogButtonClick,
        vararg txts: String?
    ) {
        val builder = AlertDialogBuilder(activity)
            .setContent(prompt)
            .setButtonListener(callback)
        if (txts.isNotEmpty()) builder.setPositiveText(txts[0])
        if (txts.size > 1) builder.setNegativeText(txts[1])
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * JavaScript 对话框
     *
     * @param type 类型，0=alert,1=confirm。
     * @param url    网址信息
     * @param msg    内容
     * @param result 回调结果
     */
    fun showJsDialog(type: Int, url: String, msg: String, result: JsResult) {
        // OK confirms the JsResult and any other button cancels it, so the page's alert or confirm
        // is always settled by the button pressed. Type 1 adds the cancel button; type 0 shows OK
        // only.
        val builder = AlertDialogBuilder(context)
            .setContent(msg).setTitleText("")
            .setPositiveText(getString(StringRes.ok))
            .setButtonListener(object : DialogButtonClick {
                override fun onButtonClick(text: String) {
                    if (text == getString(StringRes.ok)) result.confirm() else result.cancel()
                }
            })
        if (type == 1) builder.setNegativeText(getString(StringRes.cancel))
        builder.setCanceledOnTouchOutside(false)
        builder.show()
    }

    /**
     * 显示网页加载进度条
     */
    fun showProgressBar() {
        // Removing the pending hide first stops an earlier load's delayed hide from hiding this
        // new bar.
        TaskManager.getMainExecutor().remove(progressHideTask)
        // 将进度条宽度复原
        updateProgressBarWidth(0)
        (activity as BaseActivity?)!!.progressbar.visibility = View.VISIBLE
    }

    /**
     * 隐藏显示网页加载进度条
     */
    fun hideProgressBarDelayed() {
        // The 80 ms delay lets the bar be seen at full width before it disappears.
        TaskManager.getMainExecutor().postDelayed(progressHideTask, 80)
    }

    /**
     * getSource is called from page script, not on the main thread, so both UI steps are posted.
     * The container is shown first, then ErrorViewUpdateTask, which runs after it, decides from
     * the body whether it stays visible.
     */
    inner class JavascriptBridge {
        @JavascriptInterface
        fun getSource(@NotNull body: String) {
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    progressContainer!!.visibility = View.VISIBLE
                }
            })
            TaskManager.getMainExecutor()
                .post(ErrorViewUpdateTask(this@KnowledgeBaseFragment, body))
        }
    }

    /**
     * Used only for popup windows from onCreateWindow. Any navigation in the popup is moved into a
     * new stacked page, which is brought to the front, and the popup itself is destroyed.
     */
    inner class PageStartedWebViewClient(private val fragment: KnowledgeBaseFragment) :
        WebViewClient() {
        override fun shouldOverrideUrlLoading(viewss: WebView, urls: String): Boolean {
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    fragment.addWebPage(urls)
                    fragment.viewPager!!.currentItem = fragment.webViewStack.size - 1
                    fragment.refreshToolbar()
                    viewss.destroy()
                }
            })
            return true
        }

        /**
         * Clears lastProgress so that the progress of the new page's load is drawn from the start.
         */
        init {
            fragment.resetLastProgress()
        }

        /**
         * Pages above the current one are destroyed. A new web view is pushed and shown, the
         * adapter is reattached and the URL is loaded there. The popup view is then stopped and
         * destroyed on a later main-thread turn.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            run {
                val currentItem = fragment.viewPager!!.currentItem
                while (fragment.webViewStack!!.size
                    > currentItem + 1
                ) {
                    val ydWebView = fragment.webViewStack!!.pop()
                    ydWebView.removeAllViews()
                    ydWebView.destroy()
                }
                if (fragment.webViewStack!!.size
                    <= currentItem + 1
                ) {
                    val webView = fragment.createWebView()
                    fragment.webViewStack!!.add(webView)
                    fragment.pagerAdapter!!.notifyDataSetChanged()
                    fragment.viewPager!!.adapter = fragment.pagerAdapter
                    fragment.viewPager!!.setCurrentItem(
                        fragment.pagerAdapter!!.count - 1, true
                    )
                    if (url != null) {
                        webView.loadUrl(url)
                        webView.reload()
                    }
                }
                super.onPageStarted(view, url, favicon)
                val popupView = view
                if (popupView != null) {
                    TaskManager.getMainExecutor().post(object : Task() {
                        override fun run() {
                            popupView.stopLoading()
                            popupView.destroy()
                        }
                    })
                }
            }
        }
    }

    @Suppress("NAME_SHADOWING")
    inner class WebPageHandler : WebViewClient() {
        /**
         * True while an open-externally prompt is pending; other non-web URLs then fall back to
         * the default handling until OpenUrlButtonListener clears the flag.
         */
        var urlConfirmShowing = false

        /**
         * Form resubmission is always resent without asking the user.
         */
        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            resend.sendToTarget()
        }

        /**
         * If the load failed, or the page title equals the built-in error title, the body HTML is
         * read through java_native.getSource so ErrorViewUpdateTask can decide whether to show the
         * error container. Otherwise the container is hidden straight away. The menu and toolbar
         * are refreshed in both cases.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            activity?.invalidateOptionsMenu()
            val title: String? = if (null != getCurrentWebView()) getCurrentWebView()!!.title else ""
            if (pageLoaded || getString(StringRes.web_error_title) == title) {
                pageLoaded = true
                Logger.info("调用")
                getCurrentWebView()?.loadUrl("javascript:window.java_native.getSource(document.getElementsByTagName('body')[0].innerHTML)")
            } else progressContainer!!.visibility = View.GONE
            pageLoading = false
            refreshToolbar()
        }

        /**
         * Clears the error flag so the finished handler treats the new load as fine unless an
         * error arrives.
         */
        override fun onPageStarted(view: WebView, url: String?, bitmap: Bitmap?) {
            super.onPageStarted(view, url, bitmap)
            pageLoaded = false
            pageLoading = true
        }

        /**
         * Both error overloads record the code and mark the load as failed before the toolbar
         * refresh.
         */
        override fun onReceivedError(view: WebView, code: Int, description: String, failingUrl: String) {
            pageLoaded = true
            errorCode = code
            refreshToolbar()
        }

        /**
         * Any SSL error cancels the load; there is no prompt to proceed.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, sslerror: SslError?) {
            handler?.cancel()
            refreshToolbar()
        }

        /**
         * http and https URLs are loaded into the current page through loadUrl, so the hideydmenu
         * check applies to them. data:text/plain URLs are swallowed. Any other scheme asks the
         * user whether to open it outside the app. Returning true stops the web view from loading
         * the URL itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            @Suppress("NAME_SHADOWING") val urls = request.url.toString()
            if (urls.startsWith("http") || urls.startsWith("https")) {
                resetLastProgress()
                loadUrl(urls)
            } else if (urls.startsWith("data:text/plain")) {
                // 纯文本数据地址不做处理
            } else {
                if (urlConfirmShowing) return super.shouldOverrideUrlLoading(view, request)
                urlConfirmShowing = true
                TaskManager.getMainExecutor()
                    .post(ShowUrlConfirmTask(this@KnowledgeBaseFragment, this, urls))
            }
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            errorCode = error.errorCode
            pageLoaded = true
            refreshToolbar()
        }
    }

    inner class WebChromeHandler : WebChromeClient() {
        /**
         * goBack, canGoBackInWebView and the home action check hasCustomView before anything else.
         */
        private var customView:
                View? = null

        fun hasCustomView(): Boolean {
            return customView != null
        }

        /**
         * The single-value path always uses mode 1. An accept type starting with image/ limits the
         * list to photo and album choices.
         */
        override fun openFileChooser(
            uploadMsg: ValueCallback<Uri>,
            acceptType: String?,
            capture: String
        ) {
            singleFilePathCallback = uploadMsg
            val accept = acceptType ?: ""
            val img = accept.startsWith("image/")
            showFileChooserDialog(img, 1)
        }

        /**
         * Any accept type starting with image/ switches to image-only choices. Returning true
         * takes ownership of the callback, which fireFileCallbacks must answer later, on cancel as
         * well.
         */
        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            val mode = fileChooserParams.mode
            val accept = fileChooserParams.acceptTypes
            var img = false
            for (argStr in accept) {
                if (argStr != null && argStr.startsWith("image/")) {
                    img = true
                    break
                }
            }
            this@KnowledgeBaseFragment.filePathCallback = filePathCallback
            showFileChooserDialog(img, mode)
            return true
        }

        /**
         * @param img 是否是图片
         * @param fileChooserMode 文件选择模式，0=single;1=multiple;
         */
        private fun showFileChooserDialog(img: Boolean, fileChooserMode: Int) {
            // Images offer take photo and album; all other types add record video and select file.
            // Cancel and the /out_side text both answer the chooser with an empty array so the
            // page is not left waiting. Mode 1 passes 9 and false to the album, any other mode
            // passes 1 and true, and the album and file screens return as requests 2 and 1. Photo
            // and video go through FileChooserHandler with codes 3 and 7.
            Logger.debug("onShowFileChooser: fileChooser mode is $fileChooserMode")
            val items = ArrayList<String>()
            items.add(getString(StringRes.take_photo))
            if (!img) items.add(getString(StringRes.record_video))
            items.add(getString(StringRes.album))
            if (!img) items.add(getString(StringRes.select_file))
            val dlg = ListDialog(context, items)
            dlg.setTitleText(getString(StringRes.choose_file_title)).setPositiveText(getString(StringRes.cancel))
                .setCancelable(false)
            dlg.setItemClickListener { itemText: String? ->
                if (itemText == getString(StringRes.cancel)) {
                    fileUris = arrayOfNulls(0)
                    fireFileCallbacks()
                } else if (itemText == "/out_side") {
                    fileUris = arrayOfNulls(0)
                    fireFileCallbacks()
                } else {
                    dlg.dismiss()
                    if (getString(StringRes.album) == itemText) AppNavigator.openAlbum(
                        context,
                        fileChooserMode != 1,
                        if (fileChooserMode == 1) 9 else 1, !img, 2
                    ) else if (getString(StringRes.select_file) == itemText) AppNavigator.openSdCard(
                        context,
                        if (fileChooserMode == 1) 9 else 1, 1
                    ) else if (getString(StringRes.take_photo) == itemText || getString(StringRes.record_video) == itemText) {
                        val handler = FileChooserHandler(this@KnowledgeBaseFragment)
                        if (getString(StringRes.take_photo) == itemText) PermissionHelper.requestPermissions(
                            handler,
                            PermissionHelper.CAMERA, 3
                        ) else if (getString(StringRes.record_video) == itemText) PermissionHelper.requestPermissions(
                            handler, PermissionHelper.VIDEO, 7
                        )
                    }
                }
            }
            dlg.show()
        }

        /**
         * Removes the closing view from the stack by identity and updates the adapter, then
         * destroys it even if it was not stacked.
         */
        override fun onCloseWindow(webView: WebView) {
            for (wv in webViewStack) {
                if (wv !== webView) continue
                webViewStack.remove(wv)
                pagerAdapter!!.notifyDataSetChanged()
                break
            }
            webView.removeAllViews()
            webView.destroy()
        }

        /**
         * The popup is a bare WebView that is handed back through the transport message and never
         * put on the stack. Its first navigation is moved into a stacked page by
         * PageStartedWebViewClient.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            val newView = WebView(getContext())
            newView.webViewClient = PageStartedWebViewClient(this@KnowledgeBaseFragment)
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.setWebView(newView)
            resultMsg.sendToTarget()
            return true
        }

        /**
         * A page's geolocation request first needs the host confirmation, then the system
         * permission with code 6; PermissionRequestHandler passes the outcome to the page without
         * retaining it. A refusal denies the origin immediately.
         */
        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissionsCallback
        ) {
            confirmLeave { yes: Boolean? ->
                if (yes!!) {
                    PermissionHelper.requestPermissionsWithTip(
                        PermissionRequestHandler(this@KnowledgeBaseFragment, callback, origin),
                        PermissionHelper.GEOLOCATION, 6, true
                    )
                } else {
                    callback.invoke(origin, false, false)
                }
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            showJsDialog(0, url, message, result)
            return true
        }

        /**
         * Before-unload prompts use the same two-button dialog as confirm.
         */
        override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return onJsConfirm(view, url, message, result)
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            showJsDialog(1, url, message, result)
            return true
        }

        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            // The prompt's default value is pre-filled; the listener passes the entered text or a
            // cancel to the JsPromptResult.
            ConfirmDialog(getContext()).setTitleText("")
                .setClickListener(JsPromptHandler(result)).showWithText(defaultValue)
            return true
        }

        // 加载进度回调
        override fun onProgressChanged(viewss: WebView, newprogress: Int) {
            // Progress from every web view, popups included, feeds the single progress bar.
            updateProgress(newprogress)
        }

        override fun onRequestFocus(view: WebView) {
            DisplayUtils.requestViewFocus(view)
        }

        // 接收网站标题回调
        override fun onReceivedTitle(viewss: WebView, title: String) {}

        // 接收网页图标回调
        override fun onReceivedIcon(viewss: WebView, icon: Bitmap) {}

        override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {}

        override fun onHideCustomView() {}
    }

    /**
     * Downloads come from page links. The filename is decoded and checked before the web-file
     * screen opens on the main thread.
     */
    inner class DownloadHandler : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mineType: String,
            contentLength: Long
        ) {

            //错误页状态下下载，返回
            val string = getCurrentWebView()?.url
            // A blank or missing current page, or a download URL equal to the current URL,
            // triggers goBack. Both checks run independently, so both can fire for one download.
            if (null == string || string.contains("about:blank")) goBack()

            //下载地址与当前页相同，返回
            if (url == getCurrentWebView()?.url) goBack()
            // The name comes from the URL and Content-Disposition and is URL-decoded, so
            // report%20v2.pdf becomes report v2.pdf; decoding errors keep the undecoded name. An
            // empty or mostly punctuation name is replaced by a timestamp plus the original
            // suffix.
            var fileName = DisplayUtils.getDownloadFileName(url, contentDisposition, null)
            try {
                fileName = URLDecoder.decode(fileName, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            if (StringUtils.isEmptyOrNull(fileName) || DisplayUtils.isMostlyPunctuation(
                    fileName
                )
            ) {
                fileName = DateUtils.formatDate(
                    "yyyy-M-d-HH-mm-ss",
                    System.currentTimeMillis()
                ) + FileUtils.getSuffix(fileName)
            }
            // A name that resolves outside WEB_FILE_ROOT, such as ../x.pdf, is cut to its last
            // segment x.pdf. An existing file with the final name is then deleted before the
            // web-file screen is opened.
            val rootDir = File(FileUtils.WEB_FILE_ROOT, "")
            var file = File(FileUtils.WEB_FILE_ROOT, fileName)
            if (!isInsideDirectory(rootDir, file)) {
                fileName = File(fileName).name
                file = File(FileUtils.WEB_FILE_ROOT, fileName)
            }
            if (isInsideDirectory(rootDir, file) && file.isFile) file.delete()

            TaskManager.getMainExecutor()
                .post(ShowDialogTask(this@KnowledgeBaseFragment, url, userAgent, fileName))
        }

        /**
         * Compares canonical paths, walking up from the file's parent. For example, root/a/b.pdf
         * checks root/a, then root, and returns true; the root directory itself is never treated
         * as inside.
         */
        private fun isInsideDirectory(dir: File, file: File): Boolean {
            val base = dir.canonicalFile
            var current: File? = file.canonicalFile.parentFile
            while (current != null) {
                if (current == base) return true
                current = current.parentFile
            }
            return false
        }
    }



    /**
     * Posted by WebPageHandler for non-web URLs; it asks whether to open the URL with another app.
     */
    class ShowUrlConfirmTask(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val webPageHandler: WebPageHandler,
        private val strUrl: String,
    ) :
        Task() {
        public override fun run() {
            knowledgeBaseFragment.showConfirmPrompt(
                knowledgeBaseFragment.getString(
                    StringRes.openLinkPrompt,
                    LanguageUtil.getAppName()
                ),
                OpenUrlButtonListener(
                    webPageHandler, knowledgeBaseFragment,
                    strUrl
                ), knowledgeBaseFragment.getString(StringRes.open),
                knowledgeBaseFragment.getString(StringRes.cancel)
            )
        }


        class OpenUrlButtonListener(
            private val webPageHandler: WebPageHandler,
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
            private val strUrl: String,
        ) :
            DialogButtonClick {
            /**
             * Any button clears urlConfirmShowing. Only the open button fires an ACTION_VIEW
             * intent, and failures such as no app handling the scheme are logged.
             */
            override fun onButtonClick(buttonName: String) {
                webPageHandler.urlConfirmShowing = false
                if (buttonName == knowledgeBaseFragment.getString(StringRes.open)) {
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(strUrl)
                        )
                        knowledgeBaseFragment.startActivity(intent)
                    } catch (e: Exception) {
                        Logger.error("$e,url:$strUrl")
                    }
                }
            }
        }
    }

    //提供异步更新错误界面的操作方法
    class ErrorViewUpdateTask(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val str: String?,
    ) :
        Task() {
        /**
         * Does nothing when the fragment has no activity, the activity is finishing, or the view
         * is gone. The error container stays up only for a failed load whose body is empty,
         * contains the built-in error image, or is under 500 characters and mentions
         * ERR_INTERNET_DISCONNECTED. In those cases it shows the recorded error code, for example
         * "-2" when errorCode is -2.
         */
        public override fun run() {
            // Returns if the fragment is no longer attached to an activity or it is finishing.
            if (knowledgeBaseFragment.activity?.isFinishing != false
                || knowledgeBaseFragment.progressContainer == null
            ) {
                return
            }
            if (knowledgeBaseFragment.pageLoaded && (StringUtils.isEmptyOrNull(
                    str
                ) || str!!.contains("file:///android_asset/webkit/android-weberror.png")
                        || str.length < 500 && str.contains("net::ERR_INTERNET_DISCONNECTED"))
            ) {
                val msgHint = knowledgeBaseFragment.getString(StringRes.errorCodeFormat)
                knowledgeBaseFragment.progressText!!.text =
                    String.format(msgHint, "" + knowledgeBaseFragment.errorCode)
                knowledgeBaseFragment.progressContainer!!.visibility = View.VISIBLE
                val msg = String.format(
                    knowledgeBaseFragment.getString(StringRes.errorCodeFormat),
                    "" + knowledgeBaseFragment.errorCode
                )
                Logger.info("调用：$msg")
            } else {
                knowledgeBaseFragment.progressContainer!!.visibility = View.GONE
            }
        }
    }

    /**
     * starts photo or video capture once the permission request finishes
     */
    class FileChooserHandler(private val knowledgeBaseFragment: KnowledgeBaseFragment) :
        PermissionHelper.PermissionCallback() {
        /**
         * Used by the file chooser: code 3 saves a new IMG_ name and takes a photo returned as
         * request 4, and code 7 records a video returned as request 5.
         */
        override fun getHostActivity(): BaseActivity {
            return SdkBootstrap.getCurrentActivity() as BaseActivity
        }

        override fun onPermissionResult(requestCode: Int, result: Boolean) {
            when (requestCode) {
                3 -> {
                    ChatActivity.albumFileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                    AppNavigator.takePhoto(
                        knowledgeBaseFragment.context,
                        ChatActivity.albumFileName,
                        4
                    )
                }

                7 -> {
                    AppNavigator.openVideoCapture(
                        knowledgeBaseFragment.context,
                        5
                    )
                }
            }
        }

    }

    /**
     * Forwards the permission outcome to the page's geolocation callback without asking the web
     * view to remember it.
     */
    private class PermissionRequestHandler(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val callback: GeolocationPermissionsCallback,
        private val origin: String,
    ) :
        PermissionHelper.PermissionCallback() {
        override fun getHostActivity(): BaseActivity {
            return knowledgeBaseFragment.context as BaseActivity
        }

        override fun onPermissionResult(requestCode: Int, result: Boolean) {
            callback.invoke(origin, result, false)

        }
    }

    /**
     * Settles a JavaScript prompt with the entered text on confirm, or cancels it.
     */
    private class JsPromptListener(private val result: JsPromptResult) :
        ConfirmDialog.OnItemClickListener {
        override fun onConfirm(okText: String) {
            result.confirm(okText)
        }

        override fun onCancel() {
            result.cancel()
        }
    }


    /**
     * Passes the download URL, user agent and final filename, in that order, to the web-file
     * screen.
     */
    private class ShowDialogTask(
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
        private val path: String,
        private val title: String,
        private val suffix: String,
    ) :
        Task() {
        override fun run() {
            AppNavigator.openWebFile(
                knowledgeBaseFragment.context,
                path,
                title,
                suffix
            )
        }
    }

    /**
     * The answer is true only for the button whose text equals the confirm string.
     */
    private class DialogResultCallback(
        private val callback: TaskCallback<Boolean>,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : DialogButtonClick {

        override fun onButtonClick(buttonName: String) {
            callback.onFinished(buttonName == knowledgeBaseFragment.getString(StringRes.confirm))
        }

    }

    /**
     * On the global executor, the URL is rewritten by the model. A first value of 0 loads the
     * second value into the current page. Any other value, including null, shows the error
     * container with that value, so null appears as "null".
     */
    private class AutoReplaceTagTask(
        private val url: String,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : Task() {
        public override fun run() {
            val result = YDOtherModel.autoReplaceTag(url)
            TaskManager.getMainExecutor().post(ApplyTagResultTask(result, knowledgeBaseFragment))
        }

        private class ApplyTagResultTask(
            private val result: android.util.Pair<Int, String>,
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
        ) : Task() {
            public override fun run() {
                if (result.first == null || result.first != 0) {
                    knowledgeBaseFragment.progressText!!.text =
                        knowledgeBaseFragment.getString(
                            StringRes.errorCodeFormat,
                            result.first.toString() + ""
                        )
                    knowledgeBaseFragment.progressContainer!!.visibility = View.VISIBLE
                } else {
                    knowledgeBaseFragment.loadUrl(result.second)
                }
            }
        }

    }

    // collects account, name, gender and avatar of the selected users for the web page
    private class CollectSelectedUsersTask(
        private val intent: Intent?,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : Task() {
        /**
         * Skips fake and deleted users. Each kept user gives account, name, gender and a Base64
         * head image, with an empty string when encoding fails, keyed by gid and sent to the page
         * on the main thread.
         */
        override fun run() {
            val gids = intent!!.getSerializableExtra("SELECTED_GIDS") as ArrayList<Long>
            val users = ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>()
            for (gid in gids) {
                val orgModel = AppSessionManager.getInstance().orgModel
                val info = orgModel.findUserInfo(gid)
                if (!info.isFake && !info.isDeleted) {
                    val account = info.account
                    val chsName = info.chsName
                    val gender = info.gender.toString()
                    val headBitmap = ImagePresenter.getHeadBitmap(
                        YDApiClient.modelManager.avatarModel
                            .getHeadPath(gid.toString(), false, true), true
                    )
                    val avatar: String? = try {
                        ImagePresenter.bitmap2StrByBase64(headBitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    val fields = ArrayList<Pair<String, String>>()
                    fields.add(Pair("account", account))
                    fields.add(Pair("name", chsName))
                    fields.add(Pair("gender", gender))
                    if (avatar != null) {
                        Logger.info("avatar Base64 produced")
                        fields.add(Pair("avatar", avatar))
                    } else {
                        fields.add(Pair("avatar", ""))
                    }
                    users.add(Pair(gid, fields))
                }
            }
            TaskManager.getMainExecutor().post(SendSelectedUsersTask(knowledgeBaseFragment, users))
        }

        private class SendSelectedUsersTask(
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
            private val users: ArrayList<Pair<Long, ArrayList<Pair<String, String>>>>,
        ) : Task() {
            override fun run() {
                // Requires both the bridge and a current page when the task runs; otherwise it
                // throws.
                knowledgeBaseFragment.webInterface!!.onUserChooserResult(knowledgeBaseFragment.getCurrentWebView()!!, users)
            }
        }
    }

    // collects the names of the selected departments for the web page
    private class CollectSelectedDeptsTask(
        private val intent: Intent?,
        private val knowledgeBaseFragment: KnowledgeBaseFragment,
    ) : Task() {
        /**
         * Looks each department up with 0 as the first argument and sends id and name pairs to the
         * page on the main thread, in the order they were selected.
         */
        override fun run() {
            val deptIds = intent!!.getSerializableExtra("SELECTED_DEPTIDS") as ArrayList<Long>
            val depts = ArrayList<Pair<Long, String>>()
            for (deptId in deptIds) {
                val orgModel = AppSessionManager.getInstance().orgModel
                val dept = orgModel.getDeptById(0, deptId)
                depts.add(Pair(deptId, dept.deptName))
            }
            TaskManager.getMainExecutor().post(SendSelectedDeptsTask(knowledgeBaseFragment, depts))
        }

        private class SendSelectedDeptsTask(
            private val knowledgeBaseFragment: KnowledgeBaseFragment,
            private val depts: ArrayList<Pair<Long, String>>,
        ) : Task() {
            override fun run() {
                knowledgeBaseFragment.webInterface!!.onDeptChooserResult(knowledgeBaseFragment.getCurrentWebView()!!, depts)
            }
        }
    }
}
