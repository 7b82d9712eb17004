/*
 * Hosts web pages for online documents as a stack of web views inside a pager, and bridges the
 * pages' JavaScript to native features: file picking, camera, SMS, location, QR scanning and
 * member selection. Pages are pushed onto webViews, and the pager's current item selects the web
 * view that getCurrentWebView returns. Native results come back either through onActivityResult,
 * keyed by request code, or through async model callbacks. They reach the page as "javascript:"
 * URLs, through the bridge object, or through stored file-chooser callbacks that
 * dispatchFileResult answers. onCreateView must run first, because most methods dereference pager
 * and the adapters. configureWebView creates the shared bridges lazily, and onDestroyView destroys
 * the web views and removes the notification handlers that onCreateView registered.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.model.AppSessionManager
import im.xinda.youdu.sdk.model.BindInfoRequester
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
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
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.activity.SdkBootstrap
import im.xinda.youdu.ui.utils.StatusBarUtils
import im.xinda.youdu.sdk.utils.DisplayUtils as DensityUtils
import im.xinda.youdu.sdk.utils.DateUtils as ClockUtil
import im.xinda.youdu.R
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.item.Banner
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
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.observer.SmsImpl
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.sdk.item.BindInfoByCodeResponse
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
import java.util.Stack
import kotlin.math.min
import lib.homhomlib.design.SlidingLayout
import app.dialog.AlertDialogBuilder
import app.dialog2.PermissionUtils
import app.dialog2.ActivityNavigator
import app.jsbridge.InteractWebBridge as WebBridge
import app.jsbridge.WebSettingsConfigurer
import config.DeviceConfig
import app.location.BridgeListener
import app.location.SmsObserver

class DocFragment : Fragment(), SlidingLayout.SlidingListener,InteractWebImplCall {

    /**
     * Shown when the document URL cannot be fetched or a page fails to load, and hidden again by
     * onPageFinished after a load without error.
     */
    private var loadingContainer: FrameLayout? = null

    var statusView: TextView? = null
    private var reloadButton: Button? = null
    private var titleView: TextView? = null
    /**
     * Holds the code from the latest ViewClient.onReceivedError; it stays unchanged on the API-23
     * overload when running below API 23.
     */
    var errorCode: Int = 0
    private var callbackHandler: BridgeListener? = null
    /**
     * Pager with one page per entry of webViews; its currentItem is used as an index into that
     * stack.
     */
    private var pager: NonSlideViewPager? = null

    /**
     * Page i of the pager is webViews[i], and the adapter count is the stack size. goBack pops
     * pages from the top, and onDestroyView empties the stack.
     */
    private var webViews: Stack<YDWebView> = Stack()

    private var pagerAdapter: PagerAdapter? = null
    private var backgroundLayout: LinearLayout? = null

    private var shortcutList: RecyclerView? = null

    private var workAdapter: WorkAdapter? = null
    private var slidingLayout: SlidingLayout? = null

    var nativeBridge: WebBridge? = null

    private var editMode: Boolean = false
    /**
     * When true, onCreateOptionsMenu inflates the upload menu in place of the custom or default
     * one.
     */
    private var showUploadMenu: Boolean = false
    /**
     * Set in onAttach by casting the host activity, so attaching to an activity that does not
     * implement h5ProgressBarListener throws ClassCastException.
     */
    private var progressListener: h5ProgressBarListener? = null

    /**
     * One client instance is shared by every web view passed through configureWebView, so its
     * redirecting flag is shared too.
     */
    private var viewClient: ViewClient = ViewClient()
    private var chromeClient: ChromeClient? = ChromeClient()
    /**
     * One animator is reused for every progress update; onProgressUpdated replaces its listener
     * and target values before each start.
     */
    private val progressAnimator = ValueAnimator()
    /**
     * 加载出错
     */
    var hasError:Boolean = false

    /**
     * h5页面url已经请求一次
     */
    private var urlLoaded:Boolean = false

    /**
     * Highest progress target requested so far. It is cleared by resetLastProgress, and
     * onProgressUpdated ignores values that do not exceed it.
     */
    private var lastProgress: Int = 0
    /**
     * Value currently drawn by the progress bar. The animator sets it, and hideProgressTask sets
     * it back to 0.
     */
    private var progress: Int = 0
    /**
     * Time in milliseconds of the last shortcut fetch, used by onAppChange to throttle fetches to
     * one per 20 seconds.
     */
    private var lastShortcutsFetch: Long = 0
    /**
     * Created once, on the first configureWebView, and then registered on every web view.
     */
    private var jsSourceBridge: JsSourceBridge? = null

    /**
     * 加载数据中
     */
    private var loading:Boolean = false

    /**
     * Pending multi-file callback from onShowFileChooser; dispatchFileResult answers it and clears
     * it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Pending single-file callback from openFileChooser; it is answered and cleared the same way
     * as filePathCallback.
     */
    private var singleFilePathCallback: ValueCallback<Uri>? = null
    private var hasCustomMenu: Boolean = false
    /**
     * Set through enableMenu. While false, onCreateOptionsMenu stops after the toolbar part and
     * adds no custom, upload or default menu.
     */
    private var menuEnabled: Boolean = false
    private var smsManager: SmsObserver? = null
    private var showDefaultMenu: Boolean = true

    /**
     * Created on the first requestLocationPermission and reused after that, so the systemCallback
     * flag from that first call stays with the callback object.
     */
    private var permissionCallback: PermissionUtils.RequestCallback? = null
    private var goBackEnabled: Boolean = false
    var mockCheckEnabled:Boolean = true

    /**
     * Remembers the detectMock flag so the delayed re-request in onActivityResult code 8 passes
     * the same value.
     */
    var mockDetected = false
    private var homeEnabled: Boolean = false

    /**
     * Maps a page URL to the text of its custom menu button. setMenuName fills it, and
     * onCreateOptionsMenu looks up the current page's URL.
     */
    private val urlMenuNames = HashMap<String,String>()

    /**
     * Files most recently chosen or captured; dispatchFileResult hands them to whichever
     * file-chooser callback is pending.
     */
    private var uploadUris: Array<Uri> = arrayOf()

    private var downloadListener: DownloadListener = DownloadHandler()

    /**
     * 是否显示标题栏
     */
    private var toolbarEnabled:Boolean = true

    /**
     * Resets progress to 0 and hides the activity's bar. Keeping one wrapper lets showProgressBar
     * remove a hide that is still queued.
     */
    private val hideProgressTask: TaskWrapper = TaskWrapper(object : Task() {
        override fun run() {
            this@DocFragment.progress = 0
            (activity as BaseActivity).progressbar.visibility = View.GONE
        }
    })

    /**
     * Handles camera permission for the file chooser flow. Request code 3 takes a photo with
     * result code 4, and code 7 records a video with result code 5.
     */
    private var cameraCallback: PermissionUtils.RequestCallback = object : PermissionUtils.RequestCallback() {
        override fun getHostActivity(): BaseActivity {
            return SdkBootstrap.getCurrentActivity() as BaseActivity
        }

        override fun onGranted(i: Int, z: Boolean) {
            when (i) {
                3 -> {
                    // The file name is kept in a static field so that result codes 4 and 18 can
                    // rebuild the photo path under FileUtils.APP_ALBUM_PATH.
                    ChatActivity.cameraName = "IMG_" + System.currentTimeMillis() + ".jpg"
                    ActivityNavigator.takePicture(
                            this@DocFragment.getContext(),
                            ChatActivity.cameraName,
                            4
                    )
                }
                7 -> ActivityNavigator.takeVideo(this@DocFragment.getContext(), 5)
            }
        }
    }

    /**
     * Shows the shortcuts, then removes them from both the system and the enterprise lists. For
     * example, shortcuts [A] with system [A, B] leave system [B], so no app appears twice.
     */
    private fun updateAppList(appInfos: List<AppInfo>?) {
        if (workAdapter != null) {
            // The adapter gets its own copy, so later edits in the adapter do not change the
            // caller's list.
            workAdapter!!.shortcutAppInfos = if (appInfos != null) ArrayList(appInfos) else null
        }
        val pair = UIModel.splitToSystemAndEntAppInfos(
                YDApiClient.getModelManager().collectionModel.appInfos
        )

        filterAppInfos(appInfos, pair.first)
        filterAppInfos(appInfos, pair.second)
        if (workAdapter != null) workAdapter!!.systemAppInfos = pair.first
        if (workAdapter != null) workAdapter!!.userAppInfos = pair.second
        if (workAdapter != null) workAdapter!!.notifyDataSetChanged()
    }

    /**
     * Bar width is screenWidth * progress / 100 in integer pixels; for example, 1080 px at 45
     * gives 486 px.
     */
    private fun updateProgressBar(progress: Int) {
        val params = (activity as MainActivity).progressbar.layoutParams as RelativeLayout.LayoutParams
        params.width = DensityUtils.getScreenWidth(getContext()) * progress / 100
        (activity as MainActivity).progressbar.layoutParams = params
    }

    /**
     * A svrType of 1 uploads to session space, and other values upload to the net disk. The JSON
     * result is escaped and passed to the page's onUploadFileResult; with no current page it is
     * dropped.
     */
    private fun uploadFile(path: String?) {
        if (nativeBridge!!.svrType == 1) {
            YDApiClient.getModelManager().msgModel.uploadFileToSessionSpace(
                nativeBridge!!.bucketId,
                path
            ) { js ->
                val webView = getCurrentWebView()?:return@uploadFileToSessionSpace
                webView.loadUrl("javascript:onUploadFileResult('" + escapeForJs(js.toJSONString()) + "')")
            }
        } else {
            YDApiClient.getModelManager().msgModel.uploadFileToNetDisk(
                nativeBridge!!.bucketId,
                    path
            ) { js ->
                val webView = getCurrentWebView()?:return@uploadFileToNetDisk
                webView.loadUrl("javascript:onUploadFileResult('" + escapeForJs(js.toJSONString()) + "')")
            }
        }
    }

    private fun fetchShortcuts() {
        YDApiClient.getModelManager().collectionModel.fetchShortCuts { data ->
            updateAppList(data)
            // Removes the cached head image for each fetched app id, so updated icons load again.
            if (data != null) for (info in data) ImageLoader.getInstance().removeHead(info.appId)
        }
    }

    /**
     * Synchronized so that concurrent callers cannot create two observers. The observer stays
     * registered until onDestroyView unregisters it.
     */
    @Synchronized
    private fun ensureSmsReceiver() {
        if (smsManager == null) {
            smsManager = SmsObserver(getContext(), Handler(), object : SmsImpl {
                override fun onNewSms(smsInfo: SmsInfo) {
                    // The page is looked up when the SMS arrives, so results go to whichever web
                    // view is current then.
                    val webView = getCurrentWebView()?:return
                    nativeBridge!!.onNewSms(webView, smsInfo)
                }

                override fun onSms(flag: Int, infos: List<SmsInfo>) {
                    val webView = getCurrentWebView()?:return
                    nativeBridge!!.onSmsResult(webView, flag, infos)
                }
            })
            smsManager!!.register()
        }
    }

    /**
     * Posts to the main executor because web view calls belong on the main thread. The target page
     * is resolved when the task runs, not when it is posted.
     */
    private fun postJs(js: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                val webView = getCurrentWebView()?:return
                webView.loadUrl(js)
            }
        })
    }

    /**
     * 转义后放入 JS 单引号字符串
     */
    private fun escapeForJs(json: String): String {
        // Backslashes are escaped first so the backslashes added before quotes are not doubled.
        // For example, a'b\c becomes a\'b\\c, which fits inside '...' in the JS calls.
        return json.replace("\\", "\\\\").replace("'", "\\'")
    }

    /**
     * Runs when the notification fires. It returns early if a URL was already loaded in this
     * fragment and the stored state is 1. Otherwise it clears the current page's cache, history,
     * form data and web storage, then fetches the document URL.
     */
    @NotificationHandler(name = "ONLINEDOC_GETURL_NOTIFICATION")
    private fun getOnLineUrl() {
        val first =  AppSessionManager.getAccountModel().dataManager.memoDao.getOnlineDocState()
        if (urlLoaded && first == 1) {
            return
        }
        getCurrentWebView()?.clearCache(true)
        getCurrentWebView()?.clearHistory()
        getCurrentWebView()?.clearFormData()
        // Deletes web storage data for every origin, not only for the current page.
        WebStorage.getInstance().deleteAllData()
        getCurrentWebView()?.onResume()
        pager!!.visibility = View.VISIBLE
        slidingLayout!!.visibility = View.GONE

        YDApiClient.getModelManager().msgModel.fetchYDNetdiskDirfileFolderUrl(
            "sysDocAssistant",null) { url ->
            if(url == null){
                // A null URL shows the loading container. Loading still goes on with the fallback
                // address below, and the state is not stored, so a later notification tries again.
                loadingContainer!!.visibility = View.VISIBLE
            }else{
                urlLoaded = true
                AppSessionManager.getAccountModel().dataManager.memoDao.setOnlineDocState(1)
            }
            // Replaces the device type case-insensitively; for example, "...&devtype=MOBILE"
            // becomes "...&devtype=android".
            val targetUrl = (url?:"www.onlinedoc.example").replace("devtype=mobile","devtype=android",true)
            TaskManager.getGlobalExecutor().post(ReplaceTagTask(targetUrl,this))
            // Clears history again about a second after the load is posted, so back navigation
            // does not return to entries from before this reload.
            getCurrentWebView()?.postDelayed({
                getCurrentWebView()?.clearHistory()
            },1000)
        }
    }

    @Override
    override fun onSlidingStateChange(view: View, state: Int) {
    }

    /**
     * Uses the host activity as the context and attaches the shared clients and bridges through
     * configureWebView.
     */
    fun createWebView(): YDWebView {
        val webView = YDWebView(getActivityOfType())
        configureWebView(webView)
        return webView
    }

    @Override
    override fun onSlidingOffset(view: View, delta: Float) {
        // The background moves down only once the slide passes 85 dp. For example, 85 dp plus 40
        // px gives a top margin of 40 px, and anything below the threshold gives 0.
        val params = this.backgroundLayout!!.layoutParams as LinearLayout.LayoutParams
        if (delta >= DensityUtils.dpToPx(getContext(), 85f)) {
            params.topMargin = (delta - DensityUtils.dpToPx(getContext(), 85f)).toInt()
        } else {
            params.topMargin = 0
        }
        this.backgroundLayout!!.layoutParams = params
    }

    @Override
    override fun onSlidingChangePointer(view: View, pointerId: Int) {
    }

    private fun refreshNavigation() {
        // The index is clamped because currentItem can point past the stack end. The stack must
        // hold at least one web view here.
        val index = min(webViews.size - 1, pager!!.currentItem)
        val webView = webViews[index]
        goBackEnabled = webView.canGoBack()
        // With more than two pages stacked, back stays enabled even when the current page has no
        // history.
        if (webViews.size > 2) {
            goBackEnabled = true
        }
        // Queues the progress-bar hide for 80 ms later. The toolbar icon below follows the page's
        // own history, not goBackEnabled.
        scheduleHideProgress()
        (activity as MainActivity).setToolbar(
            getString(R.string.work_title),
            if (webView.canGoBack())
                BaseActivity.NavigationIcon.BACK
            else
                BaseActivity.NavigationIcon.NONE)
    }

    @NotificationHandler(name = "kNotificationAppInfoListUpdated")
    private fun onAppChange() {
        // Throttles fetches. Since lastShortcutsFetch starts at 0, the first notification fetches;
        // a second one 15 s later is ignored, and one 25 s later fetches again.
        if (System.currentTimeMillis() - lastShortcutsFetch > 20000) {
            fetchShortcuts()
            lastShortcutsFetch = System.currentTimeMillis()
        }
    }

    @NotificationHandler(name = "kFetchCompanyBanner")
    private fun onBanner(banner: Banner?) {
        if (this.workAdapter != null) {
            this.workAdapter!!.banner = banner
        }
        // A null banner clears the adapter's banner but leaves showShortcutMore as it was.
        if (banner != null) {
            // When the device config hides banners, the "more" entry shows regardless of
            // banner.show().
            if(DeviceConfig.isBannerHidden()){
                this.workAdapter?.showShortcutMore = true
            }else{
                this.workAdapter?.showShortcutMore = !banner.show()
            }
        }
        this.workAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "NOTIFICATION_REPOST_NETDISK_FINISH")
    private fun onRepostFinish() {
        (activity as BaseActivity).showHint(getString(R.string.resend_success), true)
    }

    @NotificationHandler(name = "kGetEnterpriseName")
    private fun resetTitle(enterpriseName: String?) {
        if (this.titleView != null) this.titleView!!.text = enterpriseName
    }

    /**
     * Walks from the end so that removeAt does not shift indices not yet visited. A null appInfos
     * leaves datas unchanged.
     */
    private fun filterAppInfos(appInfos: List<AppInfo>?, datas: ArrayList<AppInfo>) {
        if (appInfos != null) {
            for (k in datas.size - 1 downTo 0) {
                if (UIModel.findAppInfo(appInfos, datas[k].appId) != null) {
                    datas.removeAt(k)
                }
            }
        }
    }

    /**
     * The multi callback gets the whole array. The single callback gets the first Uri, or a Uri
     * parsed from R.string.network_config when the array is empty. Both are nulled so that each
     * one is answered once.
     */
    private fun dispatchFileResult() {
        if (filePathCallback != null) {
            Logger.debug("using filePathCallBack")
            filePathCallback!!.onReceiveValue(uploadUris)
            filePathCallback = null
        }
        if (singleFilePathCallback != null) {
            Logger.debug("using filePathCallBack1")
            singleFilePathCallback!!.onReceiveValue(
                if ((uploadUris.isNotEmpty())) uploadUris[0] else Uri.parse(
                    getString(R.string.network_config)
                )
            )
            singleFilePathCallback = null
        }
    }

    fun scheduleHideProgress() {
        TaskManager.getMainExecutor().postDelayed(hideProgressTask, 80.toLong())
    }

    /**
     * True while a custom view is shown, while the pager is past page 0, or on page 0 when history
     * holds an earlier entry that getBackSteps can reach with a negative offset.
     */
    fun canHandleBack(): Boolean {
        return (chromeClient?.hasCustomView() == true || pager!!.currentItem > 0) || (pager!!.currentItem == 0 && webViews.size > 0 && webViews[0].canGoBack() && getBackSteps(
                webViews[0]
            ) < 0)
    }

    fun confirmLeave(callback: TaskCallback<Boolean>) {
        showConfirmDialog(R.string.unsaved_changes, R.string.unsaved_docs, callback)
    }

    fun confirmRefresh(callback: TaskCallback<Boolean>) {
        showConfirmDialog(R.string.db_changed, R.string.check_changes, callback)
    }

    /**
     * Scans history backwards from the entry before the current one and returns the offset to the
     * first entry whose URL starts with its original URL. For example, currentIndex 3 with a match
     * at 1 gives -2. It returns 0 when nothing matches.
     */
    fun getBackSteps(webView: YDWebView): Int {
        val history = webView.copyBackForwardList()
        for (i in history.currentIndex - 1 downTo 0) {
            val item = history.getItemAtIndex(i)
            if (item.url.startsWith(item.originalUrl)) {
                return if (i >= 0) i - history.currentIndex else 0
            }
        }
        return 0
    }

    /**
     * Each enable* setter stores its flag and invalidates the options menu, so onCreateOptionsMenu
     * rebuilds the toolbar from the new flags.
     */
    @Override
    override fun enableGoBack(enable: Boolean) {
        goBackEnabled = enable
        activity?.invalidateOptionsMenu()
    }


    @Override
    override fun enableHome(enable: Boolean) {
        homeEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    @Override
    override fun enableMenu(enable: Boolean) {
        menuEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    @Override
    override fun enableToolbar(enable: Boolean) {
        toolbarEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    @Override
    override fun fetchSmsBy(requestId: Int, index: Int, count: Int, lowerTime: Long, key: String?) {
        // SMS access starts only after the user confirms confirmRefresh's dialog; a refusal sends
        // nothing back to the page.
        this.confirmRefresh { z ->
            if (z) {
                ensureSmsReceiver()
                smsManager!!.fetchSms(requestId, index, count, lowerTime, key)
            }
        }
    }

    @Override
    override fun getActivityCurrentWebView(): WebView {
        // Non-null asserted, so this throws when no page is current.
        return getCurrentWebView()!!
    }

    @Override
    override fun getContext(): Context {
        // Returns the host activity with a non-null assertion, so calling it while detached
        // throws.
        return activity!!
    }

    @Override
    override fun getDevId() {
        // Wraps the device id as {"devId": ...} and hands it to the page's onGetDevId through
        // postJs.
        val js = JSONObject()
        js.put("devId", DeviceUtils.getDeviceId(YDApiClient.getContext()));
        postJs("javascript:onGetDevId('" + js.toJSONString() + "')");
    }

    @Override
    override fun getYdTodoContent() {
        TODO("Not yet implemented")
    }

    @Override
    override fun goBackToLoginTab() {
        TODO("Not yet implemented")
    }

    /**
     * Returns null before onCreateView has set pager, or when currentItem is outside the stack.
     */
    fun getCurrentWebView(): YDWebView? {
        if(pager == null){
            return null
        }
        return if (pager!!.currentItem < webViews.size) {
            webViews[pager!!.currentItem]
        } else {
            null
        }
    }

    fun getLoadingContainer(): FrameLayout? {
        return loadingContainer
    }

    fun getPager(): NonSlideViewPager? {
        return pager
    }

    fun getPagerAdapter(): PagerAdapter? {
        return pagerAdapter
    }

    /**
     * Steps back in priority order. A shown custom view is hidden first. Then the current page
     * goes back in its own history. Failing that, the top page is dropped: with 3 pages and c = 2,
     * the pager moves to 1 and one web view is popped and destroyed.
     */
    fun goBack() {
        val client = chromeClient
        if (client != null && client.hasCustomView()) {
            client.onHideCustomView()
            return
        }
        val c = min(webViews.size - 1,pager!!.currentItem)
        val webView = webViews[c]
        if (webView.canGoBack()) {
            val step = this.getBackSteps(webView)
            if (step < 0) {
                // Jumps straight to the entry found by getBackSteps, skipping the entries in
                // between.
                webView.goBackOrForward(step)
                return
            }
        }
        if (c > 0) {
            // The pager moves before popping, so it never shows a page that is about to be
            // destroyed.
            pager!!.setCurrentItem(c - 1, true)
            // Pops until c web views remain, so the current page and any page above it are stopped
            // and destroyed.
            while (webViews.size > c) {
                val item = webViews.pop()
                item.stopLoading()
                item.removeAllViews()
                item.destroy()
            }
            pagerAdapter!!.notifyDataSetChanged()
        }
        refreshNavigation()
        activity?.invalidateOptionsMenu()
    }

    /**
     * Pushes a new web view and notifies the adapter so the pager gains a page, then posts the URL
     * through openUrl.
     */
    fun addWebView(url: String) {
        webViews.add(createWebView())
        pagerAdapter!!.notifyDataSetChanged()
        openUrl(url)
    }

    fun resetLastProgress() {
        lastProgress = 0
    }

    fun openUrl(url: String) {
        // ReplaceTagTask runs on the global executor, off the main thread.
        TaskManager.getGlobalExecutor().post(ReplaceTagTask(url, this))
    }

    fun getCallbackHandler(): BridgeListener? {
        return callbackHandler
    }

    fun getWebViews(): Stack<YDWebView> {
        return webViews
    }

    fun loadUrl(url: String?) {
        if(url == null){
            return
        }
        // A URL carrying hideydmenu=1 turns the custom menu off before loading.
        if (menuEnabled && url.contains("hideydmenu=1")) {
            enableMenu(false)
        }
        getCurrentWebView()?.loadUrl(url)
    }

    fun requestLocationPermission(systemCallback: Boolean, detectMock: Boolean) {
        mockDetected = detectMock
        if (permissionCallback == null) {
            permissionCallback = LocationPermissionCallback(this,systemCallback)
        }
        // Asks for location with request code 8. onActivityResult code 8 checks the grant again
        // after 500 ms.
        PermissionUtils.requestWithNotice(
            permissionCallback,
            PermissionUtils.LOCATION_PERMISSIONS,
            8,
            true
        )
    }

    fun setEditMode(edit: Boolean) {
        // Does nothing before onCreateView has created the adapter.
        if (workAdapter == null) {
            return
        }
        editMode = edit
        if (!edit) {
            // Leaving edit mode saves the adapter's shortcut order through resetShortcuts.
            YDApiClient.getModelManager().collectionModel.resetShortcuts(workAdapter!!.shortcutAppInfos)
        }
        slidingLayout!!.backgroundView.visibility = if (edit) View.GONE else View.VISIBLE
        if (workAdapter != null) workAdapter!!.setEditMode(edit)
    }

    @Override
    override fun observerLocation(detectMock: Boolean) {
        // confirmLeave resolves true without a dialog whenever a current page with a host exists
        // (see showConfirmDialog). A false result sends a null location to the page.
        confirmLeave { b ->
            if (b) {
                requestLocationPermission(false,detectMock)
            } else {
                nativeBridge!!.onLocationResult(getCurrentWebView(), null)
            }
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 8 is handled regardless of resultCode. After 500 ms, the location request is
        // repeated with systemCallback true if permission was granted; otherwise a null location
        // goes to the page.
        if (requestCode == 8) {
            TaskManager.getMainExecutor()
                .postDelayed(
                    object : Task() {
                        override fun run() {
                            if (PermissionUtils.hasPermissions(
                                    this@DocFragment.getContext(),
                                    PermissionUtils.LOCATION_PERMISSIONS
                                )
                            ) {
                                requestLocationPermission(true, mockDetected)
                            } else {
                                nativeBridge?.onLocationResult(getCurrentWebView(), null)
                            }
                        }
                    },
                    500.toLong()
                )
        } else if (requestCode == 49374) {
            // An OK result passes the "content" extra, or "" when that extra is missing. Any other
            // result passes null, which the page treats as cancelled.
            nativeBridge?.onScanQRCodeResult(
                getCurrentWebView(),
                if ((resultCode == Activity.RESULT_OK)) data!!.getStringExtra("content")?:"" else null
            )
        } else if (resultCode == Activity.RESULT_OK) {
            // The remaining request codes are handled only for RESULT_OK; other results fall
            // through to the empty file result at the end.
            when (requestCode) {
                1 -> {
                    // The count comes from "pathSize", with paths under path0 to pathN-1; code 2
                    // reads its count from "size" instead.
                    val paths = data!!.getIntExtra("pathSize", 0)
                    uploadUris = Array(paths) { Uri.fromFile(File(data.getStringExtra("path" + it))) }

                    dispatchFileResult()
                }
                2 -> {
                    val pathsV = data!!.getIntExtra("size", 0)
                    val vpath = Array(pathsV) { i ->
                        Uri.fromFile(File(data.getStringExtra("path$i")))
                    }
                    uploadUris = vpath
                    dispatchFileResult()
                }
                // A photo was taken, so it opens the editor on the saved file with result code 6,
                // whose path then goes to the file chooser.
                4 -> ActivityNavigator.gotoPhotoEdit(
                    getContext(),
                    FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.cameraName,
                    getString(R.string.share),
                    6
                )
                5 -> {
                    val path = data!!.getStringExtra("videoPath")
                    uploadUris = arrayOf(Uri.fromFile(File(path)))
                    dispatchFileResult()
                }
                6 -> {
                    val path = data!!.getStringExtra("path")
                    uploadUris = arrayOf(Uri.fromFile(File(path)))
                    dispatchFileResult()
                }
                // An album pick returns one path, which is handed to the bridge rather than to a
                // file-chooser callback.
                7 -> {
                    val path0 = data!!.getStringExtra("path0")
                    val webView = getCurrentWebView() ?:return
                    nativeBridge!!.onAlbumSelected(webView, path0)
                }
                9 -> {
                    val fileId = data!!.getStringExtra("fileId")
                    val fileName = data.getStringExtra("fileName")
                    val webView = getCurrentWebView() ?:return
                    nativeBridge!!.onOpenFileResult(webView, fileId, fileName)
                }
                100 -> TaskManager.getGlobalExecutor()
                    .post(BuildDeptListTask(data, this))
                102 -> TaskManager.getGlobalExecutor()
                    .post(LoadSelectedUsersTask(data, this))
                // Codes 16 to 20 upload through uploadFile instead of answering a file-chooser
                // callback: 16 for picked files, 17 for one path, 18 for a photo sent to the
                // editor and returned as 20, and 19 for video.
                16 -> {
                    val paths = data!!.getIntExtra("pathSize", 0)
                    for (i in 0 until paths) {
                        uploadFile(data.getStringExtra("path$i"))
                    }
                }
                17 -> uploadFile(data!!.getStringExtra("path0"))
                18 -> ActivityNavigator.gotoPhotoEdit(
                    getContext(),
                    FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.cameraName,
                    getString(R.string.share),
                    20
                )
                19 -> uploadFile(data!!.getStringExtra("videoPath"))
                20 -> uploadFile(data!!.getStringExtra("path"))
                // The selected ids open the member picker, with the document name from the bridge,
                // and its result comes back as code 23.
                22 -> {
                    val deptIds = data!!.getSerializableExtra(
                            "SELECTED_DEPTANDUSERIDS"
                    ) as ArrayList<String>
                    ActivityNavigator.gotoDocMemberSelect(
                            getContext(),
                            deptIds,
                            ArrayList<String>(),
                            nativeBridge!!.getDocNameText(),
                            0,
                            23
                    )
                }
                // Without docOrigin, this builds invite entries. An id with no underscore is a
                // user id; for example, "3_1001" is split into 3 and 1001 for the department
                // lookup. docRight falls back to 1 when manageType is missing.
                23 -> {
                    if (data == null) return
                    val docNavigSource = data.getStringExtra("docOrigin")
                    val manageType = data.getIntExtra("manageType",1)
                    val list = ArrayList<Any>()
                    if(docNavigSource == null){
                        val addList = data.getSerializableExtra("list")
                        for (id in addList as ArrayList<String>) {
                            val item = ArrayList<Any>()
                            if (id.indexOf("_") == -1) {
                                val userInfo = YDApiClient.getModelManager().orgModel.findUserInfo(id.toLong())
                                item.add(Pair("memberName",UIModel.getOrgDisplayName(userInfo)))
                                item.add(Pair("memberId",userInfo.gid.toString()))
                                item.add(Pair("memberType","user"))
                            } else {
                                val si = id.split("_")
                                val deptInfo = YDApiClient.getModelManager().orgModel.getUIDepartmentInfoFromMem(
                                    si[0].toInt(),si[1].toLong()
                                )
                                item.add(Pair("memberName",deptInfo.name))
                                item.add(Pair("memberId",deptInfo.deptId.toString()))
                                item.add(Pair("memberType","dept"))
                            }
                            list.add(item)
                        }

                        val json = JSONObject()
                        json["docRight"] = manageType
                        json["addList"] = list
                        postJs("javascript:onInviteResult('" + escapeForJs(json.toJSONString()) + "')")

                    } else {
                        val addList = data.getSerializableExtra("list")
                        val id = addList as ArrayList<String>
                        val item = ArrayList<Any>()
                        val sessionInfo = YDApiClient.getModelManager().sessionModel.findSessionInfo(id[0])
                        item.add(Pair("memberName",sessionInfo.title))
                        item.add(Pair("memberId",sessionInfo.sessionId))
                        item.add(Pair("memberType","session"))
                        list.add(item)

                        val json = JSONObject()
                        json["docRight"] = manageType
                        json["addList"] = list
                        json["docOrigin"] = docNavigSource
                        postJs("javascript:onForwardDocumentMobileResult('" + escapeForJs(json.toJSONString()) + "')")
                    }
                }
                24 -> {
                    val sessionId = data!!.getStringExtra("sessionId")
                    val docName = data.getStringExtra("docName")
                    val docNavigSource = data.getStringExtra("docOrigin")
                    val deptIds = ArrayList<String>()
                    deptIds.add(sessionId!!)
                    // A null docOrigin compares false here, so it takes the member-picker path.
                    if (docNavigSource.equals("origin-other",ignoreCase = true)) {
                        // For "origin-other" (any case), the session is forwarded to the page at
                        // once, with docName as the member name, and the picker is skipped.
                        val list = ArrayList<Any>()
                        val item = ArrayList<Any>()
                        item.add(Pair("memberName", docName))
                        item.add(Pair("memberId", sessionId))
                        item.add(Pair("memberType", "session"))
                        list.add(item)
                        val json = JSONObject()
                        json["addList"] = list
                        json["docOrigin"] = docNavigSource
                        postJs("javascript:onForwardDocumentMobileResult('" + escapeForJs(json.toJSONString()) + "')")
                        return
                    }
                    ActivityNavigator.gotoDocMemberSelect(
                            getContext(),
                            ArrayList<String>(),
                            deptIds,
                            docName,
                            0,
                            23
                    )
                }
            }
        } else if (filePathCallback != null || singleFilePathCallback != null) {
            uploadUris = arrayOf()
            dispatchFileResult()
        }
        // super runs for every code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Override
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.progressListener = (this.activity as h5ProgressBarListener)
    }

    /**
     * Builds the menu only while a current page exists and is visible. toolbarEnabled decides
     * between the doc toolbar and a hidden action bar. If the menu is enabled, it then adds the
     * upload menu, the custom button for the current URL, or the default menu, in that order of
     * preference.
     */
    @Override
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (getCurrentWebView() != null && getCurrentWebView()!!.visibility == View.VISIBLE) {
            if (toolbarEnabled) {
                inflater.inflate(R.menu.menu_doc, menu)
                (activity as MainActivity).setToolbar(
                    getString(R.string.work_title),
                    if (goBackEnabled)
                        BaseActivity.NavigationIcon.BACK
                    else
                        BaseActivity.NavigationIcon.NONE)
                (activity as MainActivity).supportActionBar?.show()
                menu.findItem(R.id.action_home).isVisible = homeEnabled
            } else {
                (activity as MainActivity).supportActionBar?.hide()
            }
            if (!menuEnabled) {
                super.onCreateOptionsMenu(menu, inflater)
                return
            }
            hasCustomMenu = false
            if (showUploadMenu) {
                inflater.inflate(R.menu.menu_upload, menu)
            } else {
                var menuName : String? = null
                if(getCurrentWebView() != null){
                    menuName = urlMenuNames[getCurrentWebView()!!.url]
                }
                if (!StringUtils.isEmptyOrNull(menuName)) {
                    hasCustomMenu = true
                    inflater.inflate(R.menu.menu_custom, menu)
                    val actionView = menu.findItem(R.id.custom_action).actionView
                    var button: ColorGradButton? = null
                    if(actionView != null){
                        button = actionView.findViewById(R.id.custom_button)
                    }
                    button?.isEnabled = true
                    // The click sends the button's current text to the page through the bridge.
                    button?.setOnClickListener { v ->
                        nativeBridge?.onMenuClick(
                                getCurrentWebView()!!, (v as ColorGradButton).text.toString()
                        )
                    }
                    button?.text = menuName
                } else if (showDefaultMenu) {
                    inflater.inflate(R.menu.menu_docfragment, menu)
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Handlers are registered before the views exist; notifications that arrive in between
        // reach methods that null-check or dereference these fields.
        NotificationCenter.scanHandlers(this)
        setHasOptionsMenu(true)
        val rootView = inflater.inflate(R.layout.fragment_work, container, false)
        this.slidingLayout = rootView.findViewById(R.id.slidingLayout)
        this.slidingLayout!!.setSlidingListener(this)
        val backgroundView = this.slidingLayout!!.backgroundView
        this.backgroundLayout = backgroundView.findViewById(R.id.work_background)
        this.titleView = backgroundView.findViewById(R.id.enterprise_name)
        titleView!!.text = YDApiClient.getModelManager().orgModel.enterpriseName
        this.workAdapter = WorkAdapter(this.activity!!, null, null)
        this.shortcutList = rootView.findViewById(R.id.shortcut_list)
        this.shortcutList!!.layoutManager = LinearLayoutManager(this.activity)
        this.shortcutList!!.adapter = this.workAdapter
        this.pager = rootView.findViewById<View>(R.id.pager) as NonSlideViewPager
        this.loadingContainer = rootView.findViewById<View>(R.id.loading_container) as FrameLayout
        this.statusView = rootView.findViewById<View>(R.id.status) as TextView
        this.reloadButton = rootView.findViewById<View>(R.id.reload) as Button
        this.reloadButton!!.setOnClickListener { _ -> if (this@DocFragment.getCurrentWebView() != null) this@DocFragment.getCurrentWebView()!!.reload() }
        // Page objects are the web views themselves, so isViewFromObject compares identity and
        // instantiateItem adds the stacked view straight to the pager.
        this.pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return this@DocFragment.webViews.size
            }

            @Override
            override fun isViewFromObject(view: View, o: Any): Boolean {
                return view === o
            }

            @Override
            override fun instantiateItem(container: View, i: Int): Any {
                val webView = this@DocFragment.webViews[i]
                this@DocFragment.pager!!.addView(webView)
                return webView
            }

            @Override
            override fun destroyItem(container: ViewGroup, i: Int, o: Any) {
                this@DocFragment.pager!!.removeView(o as View)
            }
        }
        this.pager!!.adapter = this.pagerAdapter
        // Keeps pages within 20 of the current one attached, so the pager does not call
        // destroyItem on them.
        this.pager!!.offscreenPageLimit = 20
        (activity as MainActivity).setUnread(1, UIModel.countAppOrHtml())
        (activity as MainActivity).progressbar.progressDrawable = (activity as MainActivity).drawableOf(R.drawable.layer_progress)
        (activity as MainActivity).progressbar.secondaryProgress = 0
        (activity as MainActivity).progressbar.setBackgroundColor(Color.argb(0, 0, 0, 0))
        // Starts with the pager shown and the sliding shortcut layout hidden, the same state that
        // getOnLineUrl sets.
        this.pager!!.visibility = View.VISIBLE
        this.slidingLayout!!.visibility = View.GONE
        return rootView
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the SMS observer and drops it, so a new view registers a fresh one through
        // ensureSmsReceiver.
        smsManager?.unregister()
        smsManager = null
        for (webView in webViews) {
            webView.removeAllViews()
            webView.destroy()
        }
        webViews.clear()
        // Pairs with scanHandlers in onCreateView, so notifications stop once the view is gone.
        NotificationCenter.clearHandlers(this)
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_edit) {
            if (!this.workAdapter!!.isEditMode()) {
                (activity as MainActivity).onDocFragmentAction(false)
            }
        } else {
            if (id == android.R.id.home) {
                if (canHandleBack()) {
                    goBack()
                }
                activity?.invalidateOptionsMenu()
                return true
            } else if (id == R.id.action_home) {
                // Repeats goBack until it can no longer go back, or until a step leaves the stack
                // size unchanged. For example, 3 pages pop to 2 and then 1; a step back in history
                // inside a page stops the loop.
                while (canHandleBack()) {
                    val tabCount = webViews.size
                    goBack()
                    if (webViews.size == tabCount) {
                        break
                    }
                }
                activity?.invalidateOptionsMenu()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Override
    override fun onSmsContentObserver() {
        // Starts observing SMS only after the user confirms the refresh dialog.
        confirmRefresh { b ->
            if (b) {
                ensureSmsReceiver()
            }
        }
    }

    @Override
    override fun onUploadImage(path: String, reduceQuality: Boolean) {
        // The flag passed is the inverse of reduceQuality, and the resulting id pair goes to the
        // current page through the bridge.
        YDApiClient.getModelManager().msgModel.uploadImageOnly(path, !reduceQuality) { ids ->
            val webView = getCurrentWebView()?:return@uploadImageOnly
            nativeBridge!!.onUploadResult(
                webView,
                path,
                Pair(ids.first, ids.second))
        }
    }

    @Override
    override fun orientationLandscape() {
        TODO("Not yet implemented")
    }

    @Override
    override fun orientationPortrait() {
        TODO("Not yet implemented")
    }

    @Override
    override fun orientationUnspecified() {
        TODO("Not yet implemented")
    }

    fun getActivityOfType(): BaseActivity {
        return activity as BaseActivity
    }

    @Override
    override fun requestMediaPermission() {
        TODO("Not yet implemented")
    }

    @Override
    override fun scanQRCode(c: Boolean) {
        // Requests camera permission with code 3. A denial, permanent or not, sends null to the
        // page, and a grant opens the scanner.
        PermissionUtils.request(
                object : PermissionUtils.RequestCallback() {
                    override fun getHostActivity(): BaseActivity {
                        return this@DocFragment.getContext() as BaseActivity
                    }

                    override fun onDenied(i: Int) {
                        //将null的时候当做不需要处理结果，即点取消了
                        nativeBridge!!.onScanQRCodeResult(
                                getCurrentWebView(), null
                        )
                    }

                    override fun onPermanentlyDenied(
                        activity: BaseActivity,
                        i: Int,
                        deniedPermissions: Array<String>
                    ) {
                        super.onPermanentlyDenied(activity, i, deniedPermissions)
                        nativeBridge!!.onScanQRCodeResult(
                                getCurrentWebView(), null
                        )
                    }

                    @Override
                    override fun onGranted(channelId: Int, installed: Boolean) {
                        super.onGranted(channelId, installed)
                        if (channelId == 3) {
                            ActivityNavigator.gotoScanQrCode(
                                    this@DocFragment.getContext() as Activity,
                                    2,
                                    c
                            )
                        }
                    }
                },
                PermissionUtils.CAMERA_PERMISSIONS,
                3
        )
    }

    @Override
    override fun setDocShowClose(enable: Boolean) {
        TODO("Not yet implemented")
    }

    @Override
    override fun setDocgoBack() {
    }

    @Override
    override fun setDocgoShowBack() {
    }

    @Override
    override fun setMenuName(menuName: String) {
        // The name is stored under the current page's URL, so the button appears only while that
        // URL is current. Without a current page this throws.
        urlMenuNames[getCurrentWebView()!!.url] = menuName
        activity!!.invalidateOptionsMenu()
    }

    @Override
    override fun share(url: String) {
    }

    @Override
    override fun setStatusBarColor(b: String, c: Boolean){
        // Parses the color on the main thread; for example, "#FF0000" sets red. A malformed string
        // is caught, and the status bar keeps its color.
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                val window = (this@DocFragment.getContext() as BaseActivity).window
                try {
                    StatusBarUtils.setStatusBarColor(window, Color.parseColor(b), c)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: StringIndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
        })
    }

    @Override
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible clears the collection model's newly-installed flag.
        if (isVisibleToUser) {
            YDApiClient.getModelManager().collectionModel.setNewInstalled(false)
        }
    }

    @Override
    override fun startCamera() {
        PermissionUtils.request(
            cameraCallback,
            PermissionUtils.CAMERA_PERMISSIONS,
            3
        )
    }

    /**
     * Answers false when there is no current page or its URL has no host. For the unsaved_changes
     * title it answers true without a dialog. Otherwise it shows a non-cancelable dialog, with the
     * host inserted into the text, whose buttons reach the callback through
     * FinishCallbackListener.
     */
    fun showConfirmDialog(titleId: Int, contentId: Int, callback: TaskCallback<Boolean>) {
        val currentWebView = this.getCurrentWebView()
        if(currentWebView == null){
            callback.onFinished(false)
            return
        }
        val title = DensityUtils.getHost(currentWebView.url)
        if (StringUtils.isEmptyOrNull(title)) {
            callback.onFinished(false)
            return
        }
        if (titleId != R.string.unsaved_changes) {
            val confirmDialog = AlertDialogBuilder(getContext())
                    .setContentText(getString(contentId, title))
                    .setTitleText(getString(titleId))
                    .setTitleVisible(true)
                    .setFirstButtonText(getString(R.string.db_stay))
                    .setSecondButtonText(getString(R.string.cancel))
                    .setButtonClickListener(FinishCallbackListener(callback, this))
            confirmDialog.setCancelable(false)
            confirmDialog.show()
        } else {
            callback.onFinished(true)
        }
    }

    fun setCallbackHandler(listener: BridgeListener?) {
        callbackHandler = listener
    }

    /**
     * Ignores values not above both lastProgress and the drawn progress, and ignores updates while
     * not authed. A hidden bar restarts only when both values are 0, which needs
     * resetLastProgress. For example, drawn 30 with new 70 animates 30 to 70 over 300 ms.
     */
    fun onProgressUpdated(progress: Int) {
        if (progress > this.lastProgress) {
            if (progress > this.progress) {
                if (!YDLoginModel.isAuthed()) {
                    return
                }
                if ((activity as BaseActivity).progressbar.visibility == View.GONE) {
                    if (this.progress != 0 || this.lastProgress != 0) {
                        return
                    }
                    showProgressBar()
                }
                lastProgress = progress
                progressAnimator.setIntValues(this.progress, progress)
                progressAnimator.duration = 300
                progressAnimator.removeAllUpdateListeners()
                progressAnimator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                    val animatedValue = progressAnimator.animatedValue as Int
                    // Skips frames that repeat the drawn value, so the layout is not reset
                    // needlessly.
                    if (animatedValue == this@DocFragment.progress) {
                        return@AnimatorUpdateListener
                    }
                    this@DocFragment.progress = animatedValue
                    this@DocFragment.updateProgressBar(this@DocFragment.progress)
                    // On reaching 100 the bar is hidden after the 80 ms delay from
                    // scheduleHideProgress.
                    if (this@DocFragment.progress == 100) {
                        this@DocFragment.scheduleHideProgress()
                    }
                })
                progressAnimator.start()
            }
        }
    }

    /**
     * Attaches the shared clients and download listener, then registers the two bridge objects.
     * The names "java_native" and "youdu" are the ones page scripts call; onPageFinished calls
     * window.java_native.getSource.
     */
    fun configureWebView(webView: WebView) {
        WebSettingsConfigurer.configure(getActivityOfType(), webView.settings)
        webView.webViewClient =this.viewClient
        webView.setDownloadListener(this.downloadListener)
        webView.webChromeClient = this.chromeClient

        if (jsSourceBridge == null) {
            jsSourceBridge = JsSourceBridge()
        }
        if(nativeBridge == null){
            nativeBridge = WebBridge(this, this)
        }
        webView.addJavascriptInterface(jsSourceBridge, "java_native")
        webView.addJavascriptInterface(this.nativeBridge, "youdu")
        registerForContextMenu(webView)
    }

    fun showDialog(content: String, dialogButtonClick: DialogButtonClick, vararg buttonNames: String) {
        val dia = AlertDialogBuilder(activity)
                .setContentText(content)
                .setButtonClickListener(dialogButtonClick)
        // Uses up to two button names; any beyond the second are ignored.
        if ((buttonNames.isNotEmpty())) {
            dia.setFirstButtonText(buttonNames[0])
        }
        if (buttonNames.size > 1) {
            dia.setSecondButtonText(buttonNames[1])
        }
        dia.setCancelable(false)
        dia.show()
    }

    @Override
    override fun ydBackWebWindow() {
        if (canHandleBack()) {
            goBack()
        }
    }

    @Override
    override fun ydClosewebWindow() {
    }

    @Override
    override fun ydShowToastSave(enable: Boolean) {
        TODO("Not yet implemented")
    }

    override suspend fun bindInfoByCode(code: String): BindInfoByCodeResponse? {
        return BindInfoRequester().fetchBindInfoByCode(code) as BindInfoByCodeResponse?
    }

    /**
     * Type 1 adds a cancel button for confirm dialogs. The result is confirmed only when the
     * pressed button's text equals the confirm string; any other button cancels it.
     */
    fun showJsDialog(type: Int, title: String, content: String, result: JsResult) {
        val dialog = AlertDialogBuilder(
                getContext()
        )
                .setContentText(content)
            .setTitleText("")
            .setFirstButtonText(getString(R.string.confirm))
            .setButtonClickListener(object :DialogButtonClick{
                override fun onButtonClick(buttonName: String) {
                    if(buttonName == getString(R.string.confirm)){
                        result.confirm()
                    }else{
                        result.cancel()
                    }
                }
            })
        if (type == 1) {
            dialog.setSecondButtonText(getString(R.string.cancel))
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Removes a queued hide first, so it cannot hide the bar that is just being shown, then starts
     * from zero width.
     */
    fun showProgressBar() {
        TaskManager.getMainExecutor().remove(hideProgressTask)
        this.updateProgressBar(0)
        (activity as BaseActivity).progressbar.visibility = View.VISIBLE
    }

    /**
     * Marker type that the host activity must implement, since onAttach casts to it.
     */
    interface h5ProgressBarListener

    inner class ChromeClient : WebChromeClient() {
        private var customView: View? = null

        fun hasCustomView(): Boolean {
            return customView != null
        }

        /**
         * Offers photo and album for image-only pickers, and adds video and file manager
         * otherwise. Mode 1 allows up to 9 picks and other modes allow 1. Album results return as
         * code 2 and file results as code 1; camera results go through permission codes 3 or 7.
         */
        fun showFileChooser(accetpImage: Boolean, fileChooserMode: Int) {
            Logger.debug("onShowFileChooser: fileChooser mode is $fileChooserMode")
            val names = ArrayList<String>()
            names.add(this@DocFragment.getString(R.string.take_photo))
            if (!accetpImage) {
                names.add(this@DocFragment.getString(R.string.record_video))
            }
            names.add(this@DocFragment.getString(R.string.cs_choose_from_app))
            if (!accetpImage) {
                names.add(this@DocFragment.getString(R.string.file_manager))
            }
            val pictureDialog = ListDialog(this@DocFragment.getContext(), names)
            pictureDialog.setTitleText(this@DocFragment.getString(R.string.doc_external_files))
                    .setPositiveText(this@DocFragment.getString(R.string.cancel))
                    .setCancelable(false)

            pictureDialog.setItemClickListener { s ->
                if (s == this@DocFragment.getString(R.string.cancel)) {
                    uploadUris = arrayOf<Uri>()
                    dispatchFileResult()
                    return@setItemClickListener
                } else if (s == "/out_side") {
                    uploadUris = arrayOf<Uri>()
                    dispatchFileResult()
                    return@setItemClickListener
                }
                pictureDialog.dismiss()
                if (this@DocFragment.getString(R.string.cs_choose_from_app) == s) {
                    ActivityNavigator.gotoAlbum(
                            this@DocFragment.getContext(),
                            fileChooserMode != 1,
                            if (fileChooserMode != 1) 1 else 9,
                            !accetpImage,
                            2
                    )
                } else if (this@DocFragment.getString(R.string.file_manager) == s) {
                    ActivityNavigator.gotoFileSelect(
                            this@DocFragment.getContext(),
                            if (fileChooserMode != 1) 1 else 9,
                            1
                    )
                } else if (this@DocFragment.getString(R.string.take_photo) == s || this@DocFragment.getString(
                                R.string.record_video
                        ) == s
                ) {
                    val tssk = CameraPermissionCallback(this@DocFragment)
                    if (this@DocFragment.getString(R.string.take_photo) == s) {
                        PermissionUtils.request(
                                tssk,
                                PermissionUtils.CAMERA_PERMISSIONS,
                                3
                        )
                    } else if (this@DocFragment.getString(R.string.record_video) == s) {
                        PermissionUtils.request(
                                tssk,
                                PermissionUtils.VIDEO_PERMISSIONS,
                                7
                        )
                    }
                }
            }
            pictureDialog.show()
        }

        @Override
        override fun onCloseWindow(window: WebView) {
            // The closed window is found by identity, and the pager is told about the removal
            // before the view is destroyed.
            for (i in 0 until webViews.size) {
                if (webViews[i] === window) {
                    webViews.removeAt(i)
                    pagerAdapter!!.notifyDataSetChanged()
                    break
                }
            }
            window.removeAllViews()
            window.destroy()
        }

        @Override
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            // The popup gets its own WebPageClient and is handed over through the transport
            // message; it is not pushed onto webViews.
            val newWebView = WebView(this@DocFragment.getContext())
            newWebView.webViewClient = WebPageClient(this@DocFragment)
            (resultMsg.obj as WebView.WebViewTransport).setWebView(newWebView)
            resultMsg.sendToTarget()
            return true
        }

        @Override
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissionsCallback) {
            confirmLeave { b ->
                if (b) {
                    // Below Android M, location is granted to the origin without a runtime
                    // request; from M on, request code 6 goes through
                    // GeolocationPermissionCallback.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        callback.invoke(origin, true, false)
                    } else {

                        PermissionUtils.requestWithNotice(
                            GeolocationPermissionCallback(this@DocFragment,callback,origin),
                            PermissionUtils.GEOLOCATION_PERMISSIONS,
                            6,
                            true
                        )
                    }
                } else {
                    callback.invoke(origin, false, false)
                }
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        @Override
        override fun onHideCustomView() {
        }

        override fun onJsBeforeUnload(
            webView: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Before-unload prompts reuse the confirm dialog, so the page waits on the same
            // confirm or cancel buttons.
            return onJsConfirm(webView, url, message, result)
        }

        @Override
        override fun onJsAlert(
                webView: WebView,
                url: String,
                message: String,
                result: JsResult
        ): Boolean {
            this@DocFragment.showJsDialog(0, url, message, result)
            return true
        }

        @Override
        override fun onJsConfirm(
                webView: WebView,
                url: String,
                message: String,
                result: JsResult
        ): Boolean {
            this@DocFragment.showJsDialog(1, url, message, result)
            return true
        }

        @Override
        override fun onJsPrompt(
                webView: WebView,
                url: String,
                message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            // The dialog starts with the page's default value, and JsPromptListener completes the
            // prompt result.
            val dia = ConfirmDialog(this@DocFragment.getContext())
                    .setTitleText("")
                    .setClickListener(
                            JsPromptListener(
                                    result
                            )
                    )
            dia.showWithText(defaultValue)
            return true
        }

        @Override
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            this@DocFragment.onProgressUpdated(newProgress)
        }

        @Override
        override fun onReceivedIcon(view: WebView?, bitmap: Bitmap?) {
        }

        @Override
        override fun onReceivedTitle(view: WebView?, title: String?) {
        }

        @Override
        override fun onRequestFocus(view: WebView) {
            DensityUtils.requestViewFocus(view)
        }

        @Override
        override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
        }

        /**
         * Marks the chooser as image-only when any accept type starts with "image/". The callback
         * is stored for dispatchFileResult, and returning true tells the web view the app will
         * answer it.
         */
        @Override
        override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            val fileChooserMode = fileChooserParams.mode
            val acceptTypes = fileChooserParams.acceptTypes
            var isImage = false
            val length = acceptTypes.size
            var index = 0
            while (index < length) {
                val accept = acceptTypes[index]
                if (accept != null && accept.startsWith("image/")) {
                    isImage = true
                    break
                } else {
                    index++
                }
            }
            this@DocFragment.filePathCallback = filePathCallback
            this.showFileChooser(isImage, fileChooserMode)
            return true
        }

        @Override
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String) {
            this@DocFragment.singleFilePathCallback  = uploadMsg
            // The single-file path uses mode 1, so its album and file pickers allow up to 9 items,
            // and dispatchFileResult passes on the first.
            this.showFileChooser(acceptType != null && acceptType.startsWith("image/"), 1)
        }
    }

    inner class DownloadHandler : DownloadListener {
        @Override
        override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
            // If the download came from a blank page, or the page's URL is the download itself, it
            // steps back so that page is not left showing.
            val currentUrl = getCurrentWebView()?.url
            if(currentUrl == null || currentUrl.contains("about:blank")){
                goBack()
            }
            if(url == getCurrentWebView()?.url){
                goBack()
            }
            var fileName = DensityUtils.getDownloadFileName(
                    url,
                    contentDisposition,
                    null
            )
            try {
                // Decodes percent-encoding; a bad encoding is caught and the raw name is kept.
                fileName = URLDecoder.decode(fileName, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            // Keeps the last path segment only; for example, "a/b.pdf" becomes "b.pdf".
            fileName = File(fileName).name
            // An empty or mostly punctuation name is replaced by the current time in the pattern
            // yyyy-M-d-HH-mm-ss plus the original suffix.
            if (StringUtils.isEmptyOrNull(fileName) || DensityUtils.isMostlyPunctuation(fileName)) {
                fileName = ClockUtil.formatDate("yyyy-M-d-HH-mm-ss", System.currentTimeMillis()) + FileUtils.getSuffix(fileName)
            }
            val file = File(FileUtils.WEB_FILE_ROOT, fileName)
            // An existing file with the same name is deleted before ShowDialogTask asks about the
            // download on the main thread.
            if (file.isFile) {
                file.delete()
            }
            TaskManager.getMainExecutor().post(ShowDialogTask(this@DocFragment,url,userAgent,fileName))
        }
    }

    inner class ViewClient : WebViewClient() {

        /**
         * Set when a link with another scheme is posted for confirmation. While it is true, such
         * links go to the default handling instead of posting another ConfirmOpenLinkTask.
         */
        var redirecting = false

        @Override
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, e: SslError?) {
            // The load is cancelled on an SSL error, and the toolbar is refreshed from the page's
            // history.
            handler?.cancel()
            refreshNavigation()
        }

        @Override
        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            resend.sendToTarget()
        }

        @Override
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            activity?.invalidateOptionsMenu()
            var title: String
            if(getCurrentWebView() != null)
                title = getCurrentWebView()!!.title
            else
                title = ""
            // A recorded error, or the "page not available" title, marks the page as failed and
            // asks the page to send its body HTML to getSource.
            if (!hasError && getString(R.string.page_not_available) != title) {
                loadingContainer!!.visibility = View.GONE
            }else{
                hasError = true
                Logger.info("调用")
                getCurrentWebView()?.loadUrl("javascript:window.java_native.getSource(document.getElementsByTagName('body')[0].innerHTML)")
            }
            loading = false
            refreshNavigation()
        }

        @Override
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon);
            // A new load clears the error flag, so only errors from this load hide the loading
            // container in onPageFinished.
            hasError = false
            loading = true
        }

        @Override
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            hasError = true
            this@DocFragment.errorCode = errorCode
            refreshNavigation()
        }

        @Override
        override fun onReceivedError(webView: WebView, webResourceRequest: WebResourceRequest, webResourceError: WebResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)
            // The error code is read only on API 23 and up; on older versions errorCode keeps its
            // previous value.
            if (Build.VERSION.SDK_INT >= 23) {
                this@DocFragment.errorCode = webResourceError.errorCode;
            }
            hasError = true
            refreshNavigation();
        }

        @Override
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // http and https links reload in the current web view with lastProgress reset, so the
            // progress bar can start again; "http" already matches "https".
            if (url.startsWith("http") || url.startsWith("https")) {
                resetLastProgress()
                loadUrl(url)
            } else if (url.startsWith("data:text/plain")) {
                // data:text/plain 链接直接拦截，不做处理
            } else {
                if (redirecting) return super.shouldOverrideUrlLoading(view, request)
                redirecting = true
                TaskManager.getMainExecutor().post(ConfirmOpenLinkTask(this@DocFragment,this,url))
            }
            // Returning true stops the web view's own handling for every branch above.
            return true
        }
    }

    /**
     * Page scripts call it as window.java_native. Its calls arrive off the main thread, so view
     * work is posted to the main executor.
     */
    private inner class JsSourceBridge{

        @JavascriptInterface
        fun getSource(body: String) {
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    getLoadingContainer()!!.visibility = View.VISIBLE
                }
            })
            TaskManager.getMainExecutor().post(ErrorPageTask(this@DocFragment,body));
        }
    }

}
