/*
 * Hosts a workbench tab that either shows a sliding panel with the shortcut and app list, or a
 * pager of X5 web views kept in webViewStack, where pager position N shows webViewStack[N]. Every
 * web view shares one page client, one chrome client, one download listener and the two JavaScript
 * bridges set up in configureWebView, and answers to the page go back through youduBridge or
 * through javascript: URLs loaded into the current web view. Toggle methods change flags and call
 * invalidateOptionsMenu, and onCreateOptionsMenu then rebuilds the toolbar from those flags.
 * Permission requests and launched screens share numeric request codes with onActivityResult,
 * which fills filePathUris before deliverFilePathResult hands them to the waiting page.
 * Notification handlers are registered in onCreateView and cleared in onDestroyView.
 */
package im.xinda.youdu.ui.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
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

import app.dialog.AlertDialogBuilder
import app.activity.SdkBootstrap
import config.DeviceConfig
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import app.jsbridge.InteractWebBridge
import app.jsbridge.WebSettingsConfigurer
import app.location.BridgeListener
import app.location.SmsObserver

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
import im.xinda.youdu.sdk.observer.SmsImpl
import im.xinda.youdu.sdk.utils.DateUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.utils.StatusBarUtils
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
import java.util.ArrayList
import java.util.HashMap
import java.util.Stack

import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutRes
import im.xinda.youdu.R.menu as MenuIds
import im.xinda.youdu.R.string as StringRes

import kotlin.jvm.internal.Ref

import lib.homhomlib.design.SlidingLayout

/**
 * Most UI paths cast the host activity to BaseActivity, and the toolbar, menu and progress paths
 * cast it to MainActivity, so the fragment only works inside such an activity.
 */
class WorkFragment : Fragment(), InteractWebImplCall, SlidingLayout.SlidingListener {
    /**
     * Only tested for emptiness and passed to loadHtmlApp in onHtmlChange, and nothing in this
     * class assigns it.
     */
    var htmlAppUrl = ""
    var pageReady = true
    var errorView: TextView? = null
    /**
     * Written by both onReceivedError overloads with the error code of the last failed load.
     */
    var errorCode = 0
    /**
     * Chooses the BACK or NONE navigation icon in onCreateOptionsMenu, and updateToolbarNavigation
     * recomputes it while workbenchMode is set.
     */
    private var goBackEnabled = true
    private var addAppEnabled = true
    private var homeEnabled = true
    private var toolbarEnabled = true
    /**
     * Starts false, so the page's own menu item stays hidden until a page calls enableMenu(true),
     * and loadPageUrl turns it off again for URLs containing "hideydmenu=1".
     */
    private var menuEnabled = false
    private var menuItemShown = false
    /**
     * Cleared in onPageStarted and set by either error callback or by an error-titled page, and
     * onPageFinished reads it to decide whether the error container stays up.
     */
    var loadError = false
    private var loading = false
    private var customMenu = false
    private var editMode = false
    /**
     * One instance of each client is attached to every web view that configureWebView sets up, so
     * state such as PageClient.urlHandling is shared across all tabs.
     */
    private var pageClient = PageClient()
    private var chromeClient = ChromeClient()
    private var downloadListener = DownloadHandler()
    /**
     * Holds the chosen files between onActivityResult (or a cancel) and deliverFilePathResult, and
     * it is reset to an empty array when nothing was picked.
     */
    private var filePathUris: Array<Uri> = arrayOf()
    private var slidingLayout: SlidingLayout? = null
    private var retryButton: Button? = null
    private var backgroundLayout: LinearLayout? = null
    private var appRecyclerView: RecyclerView? = null
    private var webPager: NonSlideViewPager? = null
    private var webContainer:FrameLayout? = null
    private var webPagerAdapter: PagerAdapter? = null
    /**
     * Set by onShowFileChooser, and each value is delivered at most once because
     * deliverFilePathResult nulls it afterwards.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Single-Uri callback from the older openFileChooser path, and it is likewise cleared after
     * one delivery.
     */
    private var filePathCallbackAlt: ValueCallback<Uri>? = null
    /**
     * Reused for every progress step, and animateProgress swaps its update listener each time so
     * only one listener drives the bar.
     */
    private val progressAnimator = ValueAnimator()
    /**
     * Highest progress the web view has reported for the current load, and resetProgress sets it
     * to 0 before a new http(s) navigation so lower values count again.
     */
    private var lastProgress = 0
    /**
     * Value currently drawn on the bar, from 0 to 100, and it only moves through
     * onProgressAnimated.
     */
    private var progressValue = 0
    /**
     * Wrapped in a TaskWrapper so showProgressBar can remove a pending hide from the main
     * executor, and resetting progressValue to 0 lets the next load start the bar again.
     */
    private val hideProgressTask = TaskWrapper(object : Task() {
        override fun run() {
            progressValue = 0
            (activity as BaseActivity).progressbar.visibility = View.GONE
        }
    })

    /**
     * Set in onAttach by casting the host activity.
     */
    private var progressBarListener: h5ProgressBarListener? = null

    /**
     * Tabs of the web pager in pager order, so the top of the stack is the last page and pushing
     * or popping must be followed by notifyDataSetChanged on webPagerAdapter.
     */
    private var webViewStack = Stack<YDWebView>()

    /**
     * Maps a page URL to the menu title the page asked for, and onCreateOptionsMenu looks it up by
     * the current web view's URL.
     */
    private val menuNames = HashMap<String, String>()

    /**
     * While true, onHtmlChange drops every update.
     */
    private var htmlUpdateLocked = false

    // set while the system workbench page is shown in the web pager
    var workbenchMode = false

    /**
     * Created on the first configureWebView call and shared by all web views, and most callers use
     * !!, so they expect at least one web view to have been configured.
     */
    var youduBridge: InteractWebBridge? = null
    private var sourceBridge: SourceBridge? = null
    private var enterpriseNameView: TextView? = null

    private var workAdapter: WorkAdapter? = null

    /**
     * Continues a camera or video request once permission is granted, and the matching results
     * come back through onActivityResult.
     */
    private var cameraCallback: PermissionHelper.PermissionCallback = object : PermissionHelper.PermissionCallback() {
        override fun getHostActivity(): BaseActivity {
            // Uses whichever activity SdkBootstrap reports as current, cast to BaseActivity.
            return SdkBootstrap.getCurrentActivity() as BaseActivity
        }

        override fun onGranted(code: Int, value: Boolean) {
            // Code 3 is the CAMERA_PERMISSIONS request from startCamera and code 7 is the video
            // request, and the camera then returns with request code 4 and the recorder with 5.
            if (code == 3) {
                // The name is stored statically so onActivityResult code 4 can rebuild the same
                // path, APP_ALBUM_PATH + "/IMG_<millis>.jpg", for the preview screen.
                ChatActivity.setAlbumFileName("IMG_" + System.currentTimeMillis() + ".jpg")
                val fileName = ChatActivity.getAlbumFileName()
                AppNavigator.gotoCamera(this@WorkFragment.context,
                        fileName, 4)
            } else if (code == 7) {
                AppNavigator.gotoRecordVideo(this@WorkFragment.context, 5)
            }
        }
    }

    /**
     * Kept so the retry after returning from settings (request code 8) passes the same
     * mock-detection choice to requestLocationPermission.
     */
    var mockDetected = false

    private var smsObserver: SmsObserver? = null
    /**
     * Time of the last shortcut fetch triggered by onAppChange, used to allow at most one fetch
     * every 20 seconds.
     */
    private var lastAppRefreshTime: Long = 0

    private var bridgeListener: BridgeListener? = null
    private var permissionCallback: PermissionHelper.PermissionCallback? = null

    /**
     * True while an HTML app pushed by kNotificationHtmlAppUpdated is displayed, and
     * onGetWorkbenchUrl skips fetching while it is set.
     */
    var htmlAppActive = false

    /**
     * reduceQuality is inverted into the upload flag, and the result goes to whichever web view is
     * current when the upload finishes, or is dropped if there is none.
     */
    override fun onUploadImage(path: String, reduceQuality: Boolean) {
        YDApiClient.getModelManager().msgModel.uploadImageOnly(path, !reduceQuality) { pair ->
            val w = getCurrentWebView()
            if (w != null) {
                val info = Pair(pair.first, pair.second)
                youduBridge!!.onUploadResult(w, path, info)
            }
        }
    }

    private fun onSmsContentGranted(b: Boolean?) {
        if (b == true) {
            ensureSmsObserver()
        }
    }

    /**
     * Shows the pager over the sliding panel, adds an http prefix and fills URL placeholders, then
     * leaves the fetch and load to PairFetchTask on the global executor.
     */
    fun loadHtmlApp(url: String) {
        getCurrentWebView()?.onResume()
        webPager!!.visibility = View.VISIBLE
        slidingLayout!!.visibility = View.GONE
        val appUrl = DisplayUtils.fillUrlPlaceholders(DisplayUtils.ensureHttpPrefix(url), 0)
        TaskManager.getGlobalExecutor().post(PairFetchTask(appUrl, this))
        // History is cleared after one second so the app page is no longer preceded by the pages
        // the web view showed before it.
        getCurrentWebView()?.postDelayed({ getCurrentWebView()?.clearHistory() } , 1000)
    }

    fun getBaseActivity(): BaseActivity {
        return activity as BaseActivity
    }

    fun setBridgeListener(l: BridgeListener?) {
        bridgeListener = l
    }

    /**
     * Called with the user's answer to the location dialog, and on approval asks for the web
     * location permissions with request code 6, otherwise denies the origin without remembering
     * the decision.
     */
    private fun onLocationPermissionResult(callback: GeolocationPermissionsCallback, origin: String, fragment: WorkFragment, u: Boolean?){
        if(u == true) {
            PermissionHelper.requestPermissionsWithRationale(GeoPermissionHandler(fragment, callback, origin),
                    PermissionHelper.WEB_LOCATION_PERMISSIONS, 6, true)
        } else {
            callback.invoke(origin, false, false)
        }
    }

    /**
     * Only moves the bar forward: with lastProgress 30, progressValue 30 and newProgress 70 it
     * animates 30 to 70 over 300 ms, while 20 is ignored.
     */
    fun animateProgress(newProgress: Int) {
        if (newProgress > lastProgress && newProgress > progressValue) {
            // A hidden bar is only reopened at the very start of a load (both values 0), so late
            // events after the bar has hidden do not bring it back.
            if ((activity as BaseActivity).progressbar.visibility == View.GONE) {
                if (progressValue == 0 && lastProgress == 0) {
                    showProgressBar()
                } else {
                    return
                }
            }
            lastProgress = newProgress
            progressAnimator.setIntValues(progressValue, newProgress)
            progressAnimator.duration = 300
            // Removing old listeners keeps earlier animations from also writing progress values.
            progressAnimator.removeAllUpdateListeners()
            progressAnimator.addUpdateListener {
                progressAnimator -> onProgressAnimated(progressAnimator)
            }
            progressAnimator.start()
        }
    }

    /**
     * Skips frames that repeat the current value, and at 100 hands the bar to the delayed hide
     * task.
     */
    private fun onProgressAnimated(animator: ValueAnimator) {
        val value = animator.animatedValue as Int
        if (value == progressValue) {
            return
        }
        progressValue = value
        updateProgressBar(value)
        if (progressValue == 100) {
            hideProgressBarDelayed()
        }
    }

    /**
     * Applies the shared settings and clients, creates the two bridges once, and exposes them to
     * page script as "java_native" and "youdu", where "java_native" is what the error-page script
     * injected in onPageFinished calls.
     */
    fun configureWebView(browser: WebView) {
        WebSettingsConfigurer.configure(getBaseActivity(), browser.settings)
        browser.webViewClient = pageClient
        browser.setDownloadListener(downloadListener)
        browser.webChromeClient = chromeClient
        if (null == sourceBridge) {
            sourceBridge = SourceBridge()
        }
        if (null == youduBridge) {
            youduBridge = InteractWebBridge(this, viewLifecycleOwner)
        }
        browser.addJavascriptInterface(sourceBridge, "java_native")
        browser.addJavascriptInterface(youduBridge, "youdu")
        // Registers the web view for long-press context menus handled by the fragment.
        registerForContextMenu(browser)
    }

    /**
     * Uses at most the first two button names and ignores the rest, and the dialog cannot be
     * dismissed with the back key.
     */
    fun showConfirmDialog(msg: String, listener: DialogButtonClick, vararg btnNames: String) {
        val builder = AlertDialogBuilder(this.activity)
                .setContent(msg).setButtonClick(listener)
        if (btnNames.size > 0) {
            builder.setFirstButton(btnNames[0])
        }
        if (btnNames.size > 1) {
            builder.setSecondButton(btnNames[1])
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Type 1 adds a cancel button for confirm and before-unload dialogs, while type 0 is a plain
     * alert, and any button whose label is not the confirm text cancels the JS result.
     */
    fun showJsDialog(type: Int, title: String, content: String, result: JsResult) {
        val builder = AlertDialogBuilder(this.context)
                .setContent(content).setTitle("")
                .setFirstButton(getString(StringRes.confirm))
                .setButtonClick(object : DialogButtonClick {
                    override fun onButtonClick(button: String) {
                        if (button == getString(StringRes.confirm)) {
                            result.confirm()
                        } else {
                            result.cancel()
                        }
                    }
                })
        if (type == 1) {
            builder.setSecondButton(getString(StringRes.cancel))
        }
        builder.setCanceledOnTouchOutside(false)
        builder.show()
    }

    /**
     * Removes a pending hide first, otherwise the 80 ms hide queued by the previous load could
     * hide the newly shown bar.
     */
    fun showProgressBar() {
        TaskManager.getMainExecutor().remove(hideProgressTask)
        updateProgressBar(0)
        (activity as BaseActivity).progressbar.visibility = View.VISIBLE
    }

    fun hideProgressBarDelayed() {
        TaskManager.getMainExecutor().postDelayed(hideProgressTask, 80)
    }

    /**
     * Sets the bar width in proportion to the screen, so at 1080 px wide and progress 40 it
     * becomes 432 px, and it does nothing unless the host is a MainActivity with RelativeLayout
     * params.
     */
    private fun updateProgressBar(progress: Int) {
        val layoutParams = (activity as? MainActivity)?.progressbar?.layoutParams
        val params = layoutParams as? RelativeLayout.LayoutParams ?: return
        params.width = DisplayUtils.getScreenWidth(context) * progress / 100
        (activity as MainActivity).progressbar.layoutParams = params
    }

    /**
     * True when a custom view is shown, when the pager is past its first page, or on the first
     * page when history holds an entry that findHistoryBackSteps accepts (a negative result).
     */
    fun canNavigateBack(): Boolean {
        return chromeClient.hasCustomView()
                || (webPager?.currentItem ?: 0 > 0) ||
                (webPager?.currentItem == 0 &&
                        (if (webViewStack.size > 0) webViewStack.lastOrNull()?.canGoBack() ?: false && findHistoryBackSteps(webViewStack.lastOrNull()!!) < 0
                        else false))
    }

    /**
     * Asks with the location permission title and text, and the callback receives true only when
     * Allow is pressed.
     */
    fun confirmLeavePage(callback: TaskCallback<Boolean>) {
        showUrlConfirmDialog(StringRes.location_permission_title, StringRes.location_permission_content, callback)
    }

    /**
     * Shows the current page's host in the message, and reports false at once without a dialog
     * when there is no web view or the URL has no host.
     */
    fun showUrlConfirmDialog(title: Int, content: Int, callback: TaskCallback<Boolean>) {
        val w = getCurrentWebView()
        if (w == null) {
            callback.onFinished(false)
            return
        }

        val host = DisplayUtils.getHost(w.url)
        if (StringUtils.isEmptyOrNull(host)) {
            callback.onFinished(false)
        } else {
            val builder: Dialog = AlertDialogBuilder(getContext()).setContent(getString(content, host)).setTitle(getString(title)).setTitleEnabled(true)
                    .setFirstButton(getString(StringRes.allow)).setSecondButton(getString(StringRes.cancel))
                    .setButtonClick(DialogButtonClick { button ->
                        callback.onFinished(button == getString(StringRes.allow))
                    })
            builder.setCancelable(false)
            builder.show()
        }
    }

    /**
     * Same consent dialog as confirmLeavePage, but with the SMS permission title and text.
     */
    fun confirmUrlAction(callback: TaskCallback<Boolean>) {
        showUrlConfirmDialog(StringRes.sms_permission_title, StringRes.sms_permission_content, callback)
    }

    override fun onSlidingStateChange(view: View?, state: Int) {
    }

    /**
     * The background follows the drag only beyond 85 dp: a drag of 100 dp gives a top margin of 15
     * dp (in px), and anything shorter resets it to 0.
     */
    override fun onSlidingOffset(view: View?, delta: Float) {
        val ll = backgroundLayout!!.layoutParams as LinearLayout.LayoutParams
        if (delta >= DisplayUtils.dpToPx(context, 85f)) {
            ll.topMargin = (delta - DisplayUtils.dpToPx(context, 85f)).toInt()
        } else {
            ll.topMargin = 0
        }
        backgroundLayout!!.layoutParams = ll
    }

    override fun onSlidingChangePointer(view: View?, pointerId: Int) {
    }

    fun getBridgeListener(): BridgeListener? {
        return bridgeListener
    }

    /**
     * Throws when no web view is current, so callers must only use it while a page is shown.
     */
    override fun getActivityCurrentWebView(): WebView {
        return getCurrentWebView()!!
    }

    /**
     * Returns the host activity and throws once the fragment is detached.
     */
    override fun getContext(): Context {
        return activity!!
    }

    /**
     * Wraps the device id in JSON inside a single-quoted JS string and loads it on the main
     * executor, because bridge calls can arrive off the main thread.
     */
    override fun getDevId() {
        val obj = JSONObject()
        obj["devId"] = DeviceUtils.getDeviceId(YDApiClient.getContext())
        loadUrlOnMainThread("javascript:onGetDevId('" + obj.toJSONString() + "')")
    }

    /**
     * Asks the user first, and on refusal reports a null location to the current page so it is not
     * left waiting.
     */
    override fun observerLocation(detectMock: Boolean) {
        confirmLeavePage(TaskCallback { granted ->
            if (granted == true) {
                requestLocationPermission(false, detectMock)
            } else {
                youduBridge!!.onLocationResult(getCurrentWebView(), null)
            }
        })
    }

    override fun requestMediaPermission() {
        TODO("Not yet implemented")
    }

    /**
     * The handler is created on the first call and then reused, so it keeps the systemCallback
     * value given at that time, and request code 8 matches the retry branch in onActivityResult.
     */
    fun requestLocationPermission(systemCallback: Boolean, detectMock: Boolean) {
        mockDetected = detectMock
        if (null == permissionCallback)
            permissionCallback = LocationPermissionHandler(this, systemCallback)
        PermissionHelper.requestPermissionsWithRationale(permissionCallback, PermissionHelper.LOCATION_PERMISSIONS, 8, true)
    }

    override fun share(url: String) {
    }

    override fun startCamera() {
        PermissionHelper.requestPermissions(cameraCallback, PermissionHelper.CAMERA_PERMISSIONS, 3)
    }

    /**
     * Reads SMS only after the user allows it, and creates and registers the observer on first
     * use.
     */
    override fun fetchSmsBy(requestId: Int, index: Int, count: Int, lowerTime: Long, key: String?) {
        confirmUrlAction(TaskCallback { fin ->
            if (fin == true) {
                ensureSmsObserver()
                smsObserver!!.fetchSms(requestId, index, count, lowerTime, key)
            }
        })
    }

    override fun ydShowToastSave(enable: Boolean) {
        TODO("Not yet implemented")
    }

    override fun ydClosewebWindow() {
    }

    override fun ydBackWebWindow() {
    }

    /**
     * On consent starts watching for new SMS, which are then forwarded to the current page by the
     * observer from ensureSmsObserver.
     */
    override fun onSmsContentObserver() {
        confirmUrlAction(TaskCallback{ fin -> onSmsContentGranted(fin) })
    }

    /**
     * Stores the title under the current page URL and rebuilds the menu, and it throws if no web
     * view is current.
     */
    override fun setMenuName(menuName: String) {
        menuNames[getCurrentWebView()!!.url] = menuName
        activity!!.invalidateOptionsMenu()
    }

    override suspend fun bindInfoByCode(code: String): BindInfoByCodeResponse? {
        TODO("Not yet implemented")
    }

    override fun enableMenu(enable: Boolean) {
        menuEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    override fun getYdTodoContent() {
        TODO("Not yet implemented")
    }

    override fun setDocgoBack() {
    }

    /**
     * Requests the camera with code 3 before opening the scanner, and both denial and cancellation
     * report a null result to the page.
     */
    override fun scanQRCode(thirdityApp: Boolean) {
        PermissionHelper.requestPermissions(object : PermissionHelper.PermissionCallback() {
            override fun getHostActivity(): BaseActivity {
                return context as BaseActivity
            }

            override fun onGranted(code: Int, value: Boolean) {
                super.onGranted(code, value)
                if (code == 3) {
                    AppNavigator.gotoScanQRCode(context as Activity, 2, thirdityApp)
                }
            }

            override fun onDenied(activity: BaseActivity, code: Int, deniedPermissions: Array<String>) {
                super.onDenied(activity, code, deniedPermissions)
                youduBridge!!.onScanQRCodeResult(getCurrentWebView(), null)
            }

            override fun onCancel(code: Int) {
                youduBridge!!.onScanQRCodeResult(getCurrentWebView(), null)
            }

        }, PermissionHelper.CAMERA_PERMISSIONS, 3)
    }

    override fun orientationUnspecified() {
        TODO("Not yet implemented")
    }

    override fun orientationPortrait() {
        TODO("Not yet implemented")
    }

    /**
     * Runs on the main executor, and a string that Color.parseColor cannot read only prints a
     * stack trace and leaves the status bar unchanged.
     */
    override fun setStatusBarColor(color: String, transparent: Boolean) {
        TaskManager.getMainExecutor().post(object : Task(){
            override fun run() {
                val window = (this@WorkFragment.context as BaseActivity).window
                try {
                    StatusBarUtils.setStatusBarColor(window, Color.parseColor(color), transparent)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: StringIndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }

        })
    }

    override fun enableToolbar(enable: Boolean) {
        toolbarEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    override fun orientationLandscape() {
        TODO("Not yet implemented")
    }

    override fun setDocShowClose(enable: Boolean) {
        TODO("Not yet implemented")
    }

    override fun goBackToLoginTab() {
        TODO("Not yet implemented")
    }

    override fun setDocgoShowBack() {
    }

    override fun enableHome(enable: Boolean) {
        homeEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    override fun enableGoBack(enable: Boolean) {
        goBackEnabled = enable
        activity?.invalidateOptionsMenu()
    }

    /**
     * Clears the "newly installed" mark in the collection model each time this tab becomes
     * visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            YDApiClient.getModelManager().collectionModel.setNewInstalled(false)
        }
    }

    /**
     * Page events for every tab: tracks load and error state, routes http(s) links into the
     * current tab, and hands other schemes to OpenUrlTask.
     */
    inner class PageClient : WebViewClient() {
        /**
         * Set when a non-http link is handed to OpenUrlTask, and while it is true further such
         * links fall back to default handling.
         */
        var urlHandling = false

        /**
         * On a clean load the error container is hidden, while an error or error-titled page
         * injects script that sends the body HTML to SourceBridge.getSource, which shows the
         * container.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            this@WorkFragment.activity?.invalidateOptionsMenu()
            val title = if (getCurrentWebView() != null) getCurrentWebView()!!.title else ""
            if (!loadError && getString(StringRes.page_error_title) !=  title) {
                webContainer!!.visibility = View.GONE
            } else {
                loadError = true
                Logger.info("调用")
                getCurrentWebView()?.loadUrl("javascript:window.java_native.getSource(document.getElementsByTagName('body')[0].innerHTML)")
            }
            loading = false
            updateToolbarNavigation()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            loadError = false
            loading = true
        }

        /**
         * Older error callback, and like the request-based one it records the code and refreshes
         * navigation while leaving the page to onPageFinished.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            loadError = true
            this@WorkFragment.errorCode = errorCode
            updateToolbarNavigation()
        }

        /**
         * Any certificate error cancels the load instead of proceeding.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
            updateToolbarNavigation()
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            this@WorkFragment.errorCode = error.errorCode
            loadError = true
            updateToolbarNavigation()
        }

        /**
         * Returning true stops the web view from navigating by itself: "http" also matches https
         * links, which are loaded into the current tab, "data:text/plain" links are dropped, and
         * others go to OpenUrlTask once.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean{
            val url = request.url.toString()
            if (url.startsWith("http") || url.startsWith("https")) {
                this@WorkFragment.resetProgress()
                loadPageUrl(url)
            } else {
                if (!url.startsWith("data:text/plain")) {
                    if (this.urlHandling) {
                        return super.shouldOverrideUrlLoading(view, request)
                    } else {
                        this.urlHandling = true
                        TaskManager.getMainExecutor().post(OpenUrlTask(this@WorkFragment,
                                this, url))
                    }
                }
            }
            return true
        }

        /**
         * Resends form data without asking the user.
         */
        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            resend.sendToTarget()
        }
    }

    /**
     * Null when the pager is not created yet or its position is past the end of the stack, for
     * example when the stack is empty.
     */
    fun getCurrentWebView(): YDWebView? {
        return if (webPager != null && webPager!!.currentItem < webViewStack.size) webViewStack[webPager!!.currentItem] else null
    }

    inner class ChromeClient : WebChromeClient() {
        private var customView: View? = null

        /**
         * Removes the closing window from the stack by identity, updates the pager, and destroys
         * the view even if it was not in the stack.
         */
        override fun onCloseWindow(window: WebView) {
            for (i in 0 until webViewStack.size) {
                if (webViewStack[i] === window) {
                    webViewStack.removeAt(i)
                    webPagerAdapter!!.notifyDataSetChanged()
                    break
                }
            }
            window.removeAllViews()
            window.destroy()
        }

        fun hasCustomView(): Boolean {
            return customView != null
        }

        override fun onHideCustomView() {
        }

        /**
         * Pop-up windows are only allowed from a user gesture, and the new web view is handed to
         * the caller through the transport message without being pushed onto webViewStack.
         */
        override fun onCreateWindow(
                view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message
        ): Boolean {
            if (!isUserGesture) {
                return false
            }
            val newWebView = WebView(context)
            newWebView.webViewClient = PageLoadClient(this@WorkFragment)
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.setWebView(newWebView)
            resultMsg.sendToTarget()
            return true
        }

        /**
         * Shows the prompt's default value for editing, and JsPromptHandler completes the result.
         */
        override fun onJsPrompt(
                view: WebView,
                url: String,
                message: String,
                defaultValue: String,
                result: JsPromptResult
        ): Boolean {
            ConfirmDialog(context)
                    .setTitleText("")
                    .setClickListener(JsPromptHandler(result))
                    .showWithText(defaultValue)
            return true
        }

        override fun onJsConfirm(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
        ): Boolean {
            showJsDialog(1, url, message, result)
            return true
        }

        /**
         * Reuses the confirm dialog, so leaving the page needs the user's confirmation.
         */
        override fun onJsBeforeUnload(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
        ): Boolean {
            return onJsConfirm(view, url, message, result)
        }

        /**
         * Older single-file chooser, and mode 1 is passed, so the album and file pickers allow up
         * to 9 items.
         */
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String) {
            filePathCallbackAlt = uploadMsg
            showFileChooserDialog(acceptType != null && acceptType.startsWith("image/"), 1)
        }

        override fun onRequestFocus(view: WebView) {
            DisplayUtils.requestViewFocus(view)
        }

        override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
        ): Boolean {
            showJsDialog(0, url, message, result)
            return true
        }

        /**
         * Asks the user through confirmLeavePage first, and onLocationPermissionResult then grants
         * or denies the origin.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissionsCallback) {
            confirmLeavePage(TaskCallback{onLocationPermissionResult(callback, origin, this@WorkFragment, it)})
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
        }

        /**
         * Any accept type starting with "image/" switches to image-only choices, so ["image/png",
         * ".pdf"] gives true, while the chooser mode decides single or multiple selection.
         */
        override fun onShowFileChooser(
                webView: WebView,
                filePathCallbackhue: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
        ): Boolean {
            val fileMode = fileChooserParams.mode
            val acceptTypes = fileChooserParams.acceptTypes
            var onlyImage = false
            for (type in acceptTypes) {
                if (type != null && type.startsWith("image/")) {
                    onlyImage = true
                    break
                }
            }
            this@WorkFragment.filePathCallback = filePathCallbackhue

            showFileChooserDialog(onlyImage, fileMode)
            return true
        }

        /**
         * Cancel or "/out_side" answers the page with an empty result, while other items dismiss
         * the dialog and launch a picker whose result comes back through onActivityResult.
         */
        private fun onFileChooserItemSelected(fragment: WorkFragment, dialog: ListDialog, fileChooserModeMultiple: Int, restrictTypeImage: Boolean, item: String?) {
            if (item == getString(StringRes.cancel)) {
                filePathUris = arrayOf()
                deliverFilePathResult()
            } else if (item == "/out_side") {
                filePathUris = arrayOf()
                deliverFilePathResult()
            } else {
                dialog.dismiss()
                if (getString(StringRes.select_from_album) == item) {
                    // Mode 1 (multiple) allows up to 9 items and any other mode allows one, and
                    // the album answers with request code 2 while file selection answers with 1.
                    AppNavigator.gotoAlbum(this@WorkFragment.context,
                            fileChooserModeMultiple != 1,
                            if (fileChooserModeMultiple != 1) 1 else 9,
                            !restrictTypeImage, 2)
                } else if (getString(StringRes.select_file) == item) {
                    AppNavigator.gotoFileSelect(this@WorkFragment.context, if (fileChooserModeMultiple != 1) 1 else 9, 1)
                } else if (getString(StringRes.take_photo) == item || getString(StringRes.record_video) == item) {
                    // Camera uses request code 3 and video uses 7, and MediaPermissionHandler
                    // continues after the permission result.
                    val callback = MediaPermissionHandler(fragment)
                    if (getString(StringRes.take_photo) == item) {
                        PermissionHelper.requestPermissions(callback, PermissionHelper.CAMERA_PERMISSIONS, 3)
                    } else if (getString(StringRes.record_video) == item) {
                        PermissionHelper.requestPermissions(callback, PermissionHelper.VIDEO_PERMISSIONS, 7)
                    }
                }
            }
        }

        /**
         * Lists take photo, record video, album and file, and image-only requests drop video and
         * file, so only take photo and album remain.
         */
        private fun showFileChooserDialog(onlyImage: Boolean, fileChooserModeMultiple: Int) {
            Logger.debug("onShowFileChooser: fileChooser mode is $fileChooserModeMultiple")
            val str = ArrayList<String>()
            str.add(getString(StringRes.take_photo))
            if (!onlyImage) {
                str.add(getString(StringRes.record_video))
            }
            str.add(getString(StringRes.select_from_album))
            if (!onlyImage) {
                str.add(getString(StringRes.select_file))
            }
            val dialog = ListDialog(context, str)
            dialog.setTitleText(getString(StringRes.choose_file))
                    .setPositiveText(getString(StringRes.cancel))
                    .setCancelable(false)
            dialog.setItemClickListener {item -> onFileChooserItemSelected(this@WorkFragment, dialog, fileChooserModeMultiple, onlyImage, item) }
            dialog.show()
        }

        override fun onReceivedTitle(view: WebView, title: String) {
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap) {
        }

        /**
         * Forwards every progress report, and animateProgress keeps the bar from moving backwards.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            this@WorkFragment.animateProgress(newProgress)
        }
    }

    /**
     * Handles downloads for every tab: leaves a blank or download-only page, builds a file name,
     * removes an older file with that name, and posts the download to SendMessageTask.
     */
    inner class DownloadHandler : DownloadListener {
        override fun onDownloadStart(
                url: String,
                userAgent: String,
                contentDisposition: String,
                mineType: String,
                contentLength: Long
        ) {
            val currentUrl = this@WorkFragment.getCurrentWebView()?.url
            // A blank page or a page whose URL is the download itself holds no content, so the tab
            // steps back.
            if (currentUrl == null || currentUrl.contains("about:blank")) {
                goBack()
            }
            if (url == getCurrentWebView()?.url) {
                goBack()
            }
            var fileName: String? = DisplayUtils.getDownloadFileName(url, contentDisposition, null)
            try {
                // Names may be URL-encoded, and a malformed %-sequence raises
                // IllegalArgumentException, which leaves the undecoded name.
                fileName = URLDecoder.decode(fileName, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            // Keeps only the last path segment, so a name such as "a/b.txt" becomes "b.txt".
            fileName = fileName?.let { File(it).name }

            // An empty or mostly punctuation name is replaced by a "yyyy-M-d-HH-mm-ss" timestamp
            // plus the original suffix.
            if (StringUtils.isEmptyOrNull(fileName) || DisplayUtils.isMostlyPunctuation(fileName!!)) {
                fileName =
                    DateUtils.formatDate("yyyy-M-d-HH-mm-ss", System.currentTimeMillis()) + FileUtils.getSuffix(fileName)
            }
            val file = File(FileUtils.WEB_FILE_ROOT, fileName)
            if (file.isFile) {
                file.delete()
            }

            TaskManager.getMainExecutor().post(SendMessageTask(this@WorkFragment,
                    url, userAgent, fileName))
        }
    }

    /**
     * Reached from the script injected in onPageFinished, and since the call can come off the main
     * thread, both UI steps are posted to the main executor.
     */
    inner class SourceBridge {
        @JavascriptInterface
        fun getSource(html: String) {
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    webContainer!!.visibility = View.VISIBLE
                }
            })
            TaskManager.getMainExecutor().post(ShowLoadErrorTask(this@WorkFragment, html))
        }
    }

    /**
     * Builds the toolbar only while a visible web view is current: toolbarEnabled shows or hides
     * the action bar, and with menuEnabled a page title from menuNames takes precedence over the
     * add-apps item.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val w = getCurrentWebView()
        if (w != null && w.visibility == View.VISIBLE) {
            if (toolbarEnabled) {
                inflater.inflate(MenuIds.menu_choose_file, menu)
                (activity as MainActivity).setToolbar(getString(StringRes.workbench),
                        if (goBackEnabled) BaseActivity.NavigationIcon.BACK else BaseActivity.NavigationIcon.NONE)
                (activity as MainActivity).supportActionBar?.show()
                menu.findItem(IdRes.action_page_home).isVisible = homeEnabled
            } else {
                (activity as MainActivity).supportActionBar?.hide()
            }
            if (!menuEnabled) {
                return super.onCreateOptionsMenu(menu, inflater)
            }
            menuItemShown = false
            if (customMenu) {
                inflater.inflate(MenuIds.menu_task_model_def, menu)
            } else {
                val name = if (getCurrentWebView() != null) menuNames[getCurrentWebView()!!.url] else null
                if (!StringUtils.isEmptyOrNull(name)) {
                    menuItemShown = true
                    inflater.inflate(MenuIds.menu_customer_title, menu)
                    // The title button lives in the item's action view, so it may be missing, and
                    // the ?. calls then skip it.
                    val menuView = menu.findItem(IdRes.action_start_edit_images).actionView
                    var btnMenuName: ColorGradButton? = null
                    if (null != menuView) {
                        btnMenuName = menuView.findViewById<ColorGradButton>(IdRes.tv_menu_name)
                    }
                    btnMenuName?.isEnabled = true
                    // Sends the clicked button's text back to the current page.
                    btnMenuName?.setOnClickListener { v: View ->
                        if (youduBridge != null) {
                            youduBridge!!.onMenuClick(getCurrentWebView()!!, (v as ColorGradButton).text.toString())
                        }
                    }
                    btnMenuName?.setText(name)
                } else if (addAppEnabled) {
                    inflater.inflate(MenuIds.menu_add_apps, menu)
                }
            }
        }
        return super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Registers the annotated notification handlers, builds the sliding panel and app list, wires
     * the web pager to webViewStack, and starts the banner, shortcut and HTML app requests.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        NotificationCenter.scanHandlers(this)
        setHasOptionsMenu(true)
        val view = inflater.inflate(LayoutRes.fragment_work, container, false)
        slidingLayout = view.findViewById<SlidingLayout>(IdRes.slidingLayout)
        slidingLayout!!.setSlidingListener(this)
        backgroundLayout = slidingLayout!!.backgroundView.findViewById<LinearLayout>(IdRes.backgroundLayout)
        enterpriseNameView = slidingLayout!!.backgroundView.findViewById(IdRes.tv_enterprise_name)
        enterpriseNameView!!.text = YDApiClient.getModelManager().orgModel.enterpriseName
        workAdapter = WorkAdapter(activity!!, null, null)
        appRecyclerView = view.findViewById<RecyclerView>(IdRes.recyclerview_tab_work_apps)
        appRecyclerView!!.setLayoutManager(LinearLayoutManager(activity))

        appRecyclerView!!.adapter = workAdapter
        webPager = view.findViewById<NonSlideViewPager>(IdRes.web_view_pager)
        webContainer = view.findViewById<FrameLayout>(IdRes.web_view_container)
        errorView = view.findViewById<TextView>(IdRes.error_view)
        retryButton = view.findViewById<Button>(IdRes.btn_retry)
        // Retry reloads whichever tab is current.
        retryButton!!.setOnClickListener {
            if (getCurrentWebView() != null) {
                getCurrentWebView()!!.reload()
            }
        }

        // Pages come straight from webViewStack, so the stack must be changed before
        // notifyDataSetChanged is called.
        webPagerAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                webPager!!.removeView(`object` as View)
            }

            override fun getCount(): Int {
                return webViewStack.size
            }

            override fun instantiateItem(container: View, position: Int): Any {
                val webView = webViewStack[position]
                webPager!!.addView(webView)
                return webView
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }
        webPager!!.adapter = webPagerAdapter
        // Keeps up to 20 pages on each side attached so background tabs are not torn down while
        // paging.
        webPager!!.offscreenPageLimit = 20
        loadCompanyBanner()
        fetchShortcuts()
        findHtmlApps()
        (activity as MainActivity).setUnread(3,  UIModel.countAppOrHtml())
        (activity as MainActivity).progressbar.progressDrawable = (activity as MainActivity).drawableOf(ColorRes.progressbar_h5)
        (activity as MainActivity).progressbar.secondaryProgress = 0
        (activity as MainActivity).progressbar.setBackgroundColor(Color.argb(0, 0, 0, 0))
        return view

    }

    private fun loadCompanyBanner() {
        YDApiClient.getModelManager().collectionModel.getCompanyBanner()
    }

    /**
     * After updating the list, removes the cached icon of each shortcut app so it is loaded again.
     */
    private fun fetchShortcuts() {
        YDApiClient.getModelManager().collectionModel.fetchShortCuts { list ->
            updateShortcuts(list)
            if (list != null) {
                for (info in list) {
                    ImageLoader.getInstance().removeHead(info.appId)
                }
            }
        }
    }

    private fun findHtmlApps() {
        YDApiClient.getModelManager().collectionModel.findHtmlApp()
    }

    /**
     * Copies the shortcut list, splits all apps into system and enterprise lists, and drops
     * entries that already appear among the shortcuts before refreshing the adapter.
     */
    private fun updateShortcuts(appInfos: List<AppInfo>?) {
        workAdapter?.shortcutAppInfos = if (appInfos != null) ArrayList<AppInfo>(appInfos) else null
        val pair = UIModel.splitToSystemAndEntAppInfos(YDApiClient.getModelManager().collectionModel.appInfos)
        removeExistingApps(appInfos, pair.first)
        removeExistingApps(appInfos, pair.second)
        workAdapter?.systemAppInfos = pair.first
        workAdapter?.userAppInfos = pair.second
        workAdapter?.notifyDataSetChanged()
    }

    // drops the apps that are already among the shortcuts
    private fun removeExistingApps(appInfos: List<AppInfo>?, datas: ArrayList<AppInfo>) {
        if (appInfos != null) {
            // Walks backwards so removeAt does not shift items that have not been checked yet.
            for (i in datas.size - 1 downTo 0) {
                if (UIModel.findAppInfo(appInfos, datas[i].appId) != null) {
                    datas.removeAt(i)
                }
            }
        }
    }

    /**
     * Each waiting callback gets one answer, and the single-Uri callback gets the first chosen
     * file, or the default URI from resources when nothing was chosen.
     */
    private fun deliverFilePathResult() {
        if (filePathCallback != null) {
            Logger.debug("using filePathCallBack")
            filePathCallback!!.onReceiveValue(filePathUris)
            filePathCallback = null
        }
        if (filePathCallbackAlt != null) {
            Logger.debug("using filePathCallBack1")
            filePathCallbackAlt!!.onReceiveValue(if (filePathUris.size > 0) filePathUris[0] else Uri.parse(getString(StringRes.default_file_uri)))
            filePathCallbackAlt = null
        }
    }

    /**
     * svrType 1 uploads to the session space and any other value to the net disk, and the result
     * JSON is escaped and passed to the page's onUploadFileResult.
     */
    private fun uploadSelectedFile(path: String?) {
        if (youduBridge!!.svrType == 1) {
            YDApiClient.getModelManager().msgModel.uploadFileToSessionSpace(youduBridge!!.bucketId, path) { obj ->
                getCurrentWebView()?.loadUrl("javascript:onUploadFileResult('" + escapeForJs(obj.toJSONString()) + "')")
            }
        } else {
            YDApiClient.getModelManager().msgModel.uploadFileToNetDisk(youduBridge!!.bucketId, path) { obj ->
                getCurrentWebView()?.loadUrl("javascript:onUploadFileResult('" + escapeForJs(obj.toJSONString()) + "')")
            }
        }
    }

    // keeps the JSON intact inside a single-quoted JavaScript string
    private fun escapeForJs(json: String): String {
        // Backslashes are doubled before quotes are escaped, so a'b\c becomes a\'b\\c and the
        // added backslashes are not doubled again.
        return json.replace("\\", "\\\\").replace("'", "\\'")
    }

    /**
     * Stops the SMS observer, destroys every tab and empties the stack, then removes the
     * notification handlers registered in onCreateView.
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
     * Home goes back one step, while page-home keeps going back until no step is left or a step
     * only moved within history (the stack size did not change).
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == IdRes.btn_add_remove_app) {
            if (workAdapter != null && !workAdapter!!.isEditMode()) {
                (activity as? MainActivity)?.onWorkFragmentAction(false)
            }
        } else if (id == android.R.id.home) {
            if (canNavigateBack()) {
                goBack()
            }
            activity?.invalidateOptionsMenu()
            return true
        } else if (id == IdRes.action_page_home) {
            while (canNavigateBack()) {
                val tabCount = webViewStack.size
                goBack()
                if (webViewStack.size == tabCount) {
                    break
                }
            }
            activity?.invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Routes results by request code: 8 rechecks location after returning from settings, the
     * scanner result goes to the page, OK results feed the file chooser or uploads, and any other
     * result while a chooser is waiting answers it with no files.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 8) {
            // Checked after 500 ms, and granted permissions rerun the request with systemCallback
            // true, otherwise the page gets a null location.
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (PermissionHelper.hasPermissions(context, PermissionHelper.LOCATION_PERMISSIONS)) {
                        requestLocationPermission(true, mockDetected)
                    } else {
                        youduBridge?.onLocationResult(getCurrentWebView(), null)
                    }
                }
            }, 500)
        } else if (requestCode == 49374) {
            // A successful scan with no content extra reports an empty string, while any other
            // result code reports null.
            val content: String? = if (resultCode == Activity.RESULT_OK) {
                data!!.getStringExtra("content") ?: ""
            } else {
                null
            }
            youduBridge?.onScanQRCodeResult(getCurrentWebView(), content)
        } else if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // File selection counts its results under "pathSize", while album results
                    // (code 2) use "size", and each path sits under "path0", "path1" and so on.
                    val pathCount = data!!.getIntExtra("pathSize", 0)
                    filePathUris = Array(pathCount) { i -> Uri.fromFile(File(data.getStringExtra("path$i"))) }
                    deliverFilePathResult()
                }
                2 -> {
                    val pathCount = data!!.getIntExtra("size", 0)
                    filePathUris = Array(pathCount) { i -> Uri.fromFile(File(data.getStringExtra("path$i"))) }
                    deliverFilePathResult()
                }
                // A taken photo first goes to the preview screen, which returns with code 6 and
                // the final path.
                4 -> {
                    AppNavigator.gotoImagePreview(this@WorkFragment.context, FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.getAlbumFileName(),
                            getString(StringRes.image_preview_title), 6)
                }
                5 -> {
                    val videoPath = data!!.getStringExtra("videoPath")
                    filePathUris = arrayOf(Uri.fromFile(File(videoPath)))
                    deliverFilePathResult()
                }
                6 -> {
                    val path = data!!.getStringExtra("path")
                    filePathUris = arrayOf(Uri.fromFile(File(path)))
                    deliverFilePathResult()
                }
                7 -> {
                    val albumPathOfResult = data!!.getStringExtra("path0")
                    val w = getCurrentWebView() ?: return
                    youduBridge!!.onAlbumSelected(w, albumPathOfResult)
                }
                9 -> {
                    val fileId = data!!.getStringExtra("fileId")
                    val fileName = data.getStringExtra("fileName")
                    val w = getCurrentWebView() ?: return
                    youduBridge!!.onOpenFileResult(w, fileId, fileName)
                }
                // Department and user picks are processed on the global executor.
                100 -> {
                    TaskManager.getGlobalExecutor().post(CollectDeptsTask(data, this))
                }
                102 -> {
                    TaskManager.getGlobalExecutor().post(CollectUsersTask(data, this))
                }
                // Each selected file is uploaded separately, so three paths give three
                // onUploadFileResult calls.
                16 -> {
                    val pathCount = data!!.getIntExtra("pathSize", 0)
                    for (i in 0 until pathCount) {
                        val path = data.getStringExtra("path$i")
                        uploadSelectedFile(path)
                    }
                }
                17 -> {
                    val filePath = data!!.getStringExtra("path0")
                    uploadSelectedFile(filePath)
                }
                // Same preview step as code 4, but returning with 20, which uploads instead of
                // answering the chooser.
                18 -> {
                    AppNavigator.gotoImagePreview(this@WorkFragment.context, FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.getAlbumFileName(),
                            getString(StringRes.image_preview_title), 20)
                }
                19 -> {
                    val videoPath = data!!.getStringExtra("videoPath")
                    uploadSelectedFile(videoPath)
                }
                20 -> {
                    val filePath = data!!.getStringExtra("path")
                    uploadSelectedFile(filePath)
                }
            }
        } else if (filePathCallback != null || filePathCallbackAlt != null) {
            filePathUris = arrayOf<Uri>()
            deliverFilePathResult()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Throws unless the host activity implements h5ProgressBarListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        progressBarListener = this.activity as h5ProgressBarListener
    }

    /**
     * Leaving edit mode saves the adapter's shortcut list, and the banner background is hidden
     * while editing.
     */
    fun setEditMode(edit: Boolean) {
        if (workAdapter == null) {
            return
        }
        editMode = edit
        if (!editMode) {
            //保存编辑内容
            YDApiClient.getModelManager().collectionModel.resetShortcuts(workAdapter!!.shortcutAppInfos)
        }
        slidingLayout!!.backgroundView.visibility = if (edit) View.GONE else View.VISIBLE
        workAdapter?.setEditMode(edit)
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    fun getWebPager(): NonSlideViewPager? {
        return webPager
    }

    fun getWebContainer(): FrameLayout? {
        return webContainer
    }

    fun getWebPagerAdapter(): PagerAdapter? {
        return webPagerAdapter
    }

    fun resetProgress() {
        lastProgress = 0
    }

    /**
     * Null is ignored, and a URL containing "hideydmenu=1" turns the page menu off before loading.
     */
    fun loadPageUrl(url: String?) {
        if (null == url) {
            return
        }
        if (menuEnabled && url.contains("hideydmenu=1")) {
            enableMenu(false)
        }
        getCurrentWebView()?.loadUrl(url)
    }

    /**
     * First closes a custom view, then steps back through history to the nearest accepted entry,
     * and only then shows the previous tab and destroys every tab above it.
     */
    fun goBack() {
        if (chromeClient.hasCustomView()) {
            chromeClient.onHideCustomView()
            return
        }

        // Clamps to the last tab in case the pager position is past the stack.
        var tabIndex = webViewStack.size - 1
        tabIndex = Math.min(tabIndex, webPager!!.currentItem)
        val webView = webViewStack[tabIndex]
        if (webView.canGoBack()) {
            val steps = findHistoryBackSteps(webView)
            if (steps < 0) {
                webView.goBackOrForward(steps)
                return
            }
        }
        // With 3 tabs on position 2 and no usable history, the pager moves to 1 and the tab at
        // index 2 is popped, leaving 2 tabs, while the first tab is never popped.
        if (tabIndex > 0) {
            webPager!!.setCurrentItem(tabIndex - 1, true)

            while (webViewStack.size > tabIndex) {
                val mostTopWeb = webViewStack.pop()
                mostTopWeb.stopLoading()
                mostTopWeb.removeAllViews()
                mostTopWeb.destroy()
            }
            webPagerAdapter!!.notifyDataSetChanged()
        }
        updateToolbarNavigation()
        activity?.invalidateOptionsMenu()
    }

    // negative offset to the nearest history entry whose url starts with its original url, 0 if none
    private fun findHistoryBackSteps(webView: YDWebView): Int {
        // With currentIndex 3 and only entry 1 matching, index stops at 1 and the result is 1 - 3
        // = -2.
        val list = webView.copyBackForwardList()
        var index = list.currentIndex - 1
        while (index >= 0) {
            val item = list.getItemAtIndex(index)
            if (item.url.startsWith(item.originalUrl)) {
                break
            }
            index--
        }
        return if (index >= 0) index - list.currentIndex else 0
    }

    /**
     * Only runs in workbench mode: back is enabled when the tab has history or more than two tabs
     * exist, while the toolbar icon follows the tab's history alone.
     */
    private fun updateToolbarNavigation() {
        if (!workbenchMode) {
            return
        }
        val index = Math.min(webViewStack.size - 1, webPager!!.currentItem)
        val webView = webViewStack[index]
        goBackEnabled = webView.canGoBack()
        if (webViewStack.size > 2) {
            goBackEnabled = true
        }
        hideProgressBarDelayed()
        (activity as MainActivity).setToolbar(getString(StringRes.workbench),
                if (webView.canGoBack()) BaseActivity.NavigationIcon.BACK else BaseActivity.NavigationIcon.NONE)
    }

    /**
     * Loading is left to AutoReplaceTagTask on the global executor.
     */
    fun preloadUrl(url: String) {
        TaskManager.getGlobalExecutor().post(AutoReplaceTagTask(url, this))
    }

    /**
     * Pushes a new configured tab and starts its load without moving the pager to it.
     */
    fun openNewTab(url: String) {
        webViewStack.add(createWebView())
        webPagerAdapter!!.notifyDataSetChanged()
        preloadUrl(url)
    }

    fun createWebView(): YDWebView {
        val webView = YDWebView(getBaseActivity())
        configureWebView(webView)
        return webView
    }

    /**
     * Synchronized so that two callers cannot both create and register an observer, and the
     * no-argument Handler binds to the calling thread's looper.
     */
    @Synchronized
    private fun ensureSmsObserver() {
        if (smsObserver == null) {
            val observer = SmsObserver(context, Handler(), object : SmsImpl {
                override fun onNewSms(smsInfo: SmsInfo) {
                    val w = getCurrentWebView() ?: return
                    youduBridge!!.onNewSms(w, smsInfo)
                }

                // Answers to fetchSmsBy carry the page's request id back to the current web view.
                override fun onSms(requestId: Int, smsInfos: List<SmsInfo>) {
                    val w = getCurrentWebView() ?: return
                    youduBridge!!.onSmsResult(w, requestId, smsInfos)
                }
            })
            smsObserver = observer
            observer.register()
        }
    }

    private fun loadUrlOnMainThread(url: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                getCurrentWebView()?.loadUrl(url)
            }
        })
    }

    /**
     * Throttled to one shortcut fetch per 20 seconds, so a notification 5 s after the last fetch
     * is ignored.
     */
    @NotificationHandler(name = "kNotificationAppInfoListUpdated")
    private fun onAppChange() {
        if (System.currentTimeMillis() - lastAppRefreshTime > 20000L) {
            fetchShortcuts()
            lastAppRefreshTime = System.currentTimeMillis()
        }
    }

    /**
     * When the config hides banners the "more" shortcut is always shown, otherwise it is shown
     * only when the banner itself is not, and a null banner leaves the flag unchanged.
     */
    @NotificationHandler(name = "kFetchCompanyBanner")
    private fun onBanner(banner: Banner?) {
        workAdapter?.banner = banner
        if (banner != null) {
            if (DeviceConfig.isBannerHidden()) {
                workAdapter?.showShortcutMore = true
            } else {
                workAdapter?.showShortcutMore = !banner.show()
            }
        }
        workAdapter?.notifyDataSetChanged()
    }

    /**
     * Updates flagged as user changes are ignored, so only updates from the server reach the
     * adapter.
     */
    @NotificationHandler(name = "SHORTCUT_CHANGED")
    private fun onFetchShortcutInfos(infos: List<AppInfo>?, user: Boolean) {
        if (user) {
            return
        }
        updateShortcuts(infos)
    }

    @NotificationHandler(name = "SYSWORKBENCH_GETURL_NOTIFICATION")
    private fun onGetWorkbenchUrl() {
        if (!workbenchMode && !htmlAppActive) {
            YDApiClient.getModelManager().collectionModel.getAppWebUrl("sysWorkbench", { pair ->
                val url = pair?.second as String? ?: return@getAppWebUrl
                val ref = Ref.ObjectRef<String>()
                ref.element = url
                if (!url.startsWith("http://") && !ref.element.startsWith("https://")) {
                    Logger.error("mobile bind url is invalid")
                    workbenchMode = false
                } else {
                    TaskManager.getMainExecutor().post(ResetWorkbenchTask(this, ref))
                }
            }, null)
        }
    }

    /**
     * A non-null app opens its URL in the pager, while null either returns to a known HTML app URL
     * in workbench mode or hides the pager, shows the sliding panel and asks for the workbench
     * URL.
     */
    @NotificationHandler(name = "kNotificationHtmlAppUpdated")
    private fun onHtmlChange(htmlAppInfo: AppInfo?) {
        if (htmlUpdateLocked) {
            return
        }
        if (htmlAppInfo == null) {
            if (htmlAppActive && workbenchMode && htmlAppUrl.length > 0) {
                loadHtmlApp(htmlAppUrl)
                htmlAppActive = false
            } else {
                htmlAppActive = false
                if (workbenchMode && htmlAppUrl.length > 0) {
                    return
                }
                onGetWorkbenchUrl()
                getCurrentWebView()?.onPause()
                webPager!!.visibility = View.GONE
                slidingLayout!!.visibility = View.VISIBLE
            }
        } else {
            htmlAppActive = true
            getCurrentWebView()?.onResume()
            webPager!!.visibility = View.VISIBLE
            slidingLayout!!.visibility = View.GONE
            val ref = Ref.ObjectRef<String>()
            ref.element = DisplayUtils.fillUrlPlaceholders(DisplayUtils.ensureHttpPrefix(htmlAppInfo.url), 0)
            TaskManager.getGlobalExecutor().post(ReplaceTagRetryTask(ref, this))
            getCurrentWebView()?.postDelayed({ getCurrentWebView()?.clearHistory() }, 1000)
        }
    }

    @NotificationHandler(name = "kSaveNewAppNotification")
    private fun onSaveNewAppNotification(newIds: Set<String>?) {
        workAdapter?.notifyDataSetChanged()
    }

    @NotificationHandler(name = "kGetEnterpriseName")
    private fun resetTitle(enterpriseName: String?) {
        if (enterpriseNameView != null) {
            enterpriseNameView!!.text = enterpriseName
        }
    }

    /**
     * Returns the live stack, so changes made by callers must be followed by notifyDataSetChanged
     * on the pager adapter.
     */
    fun getWebViewStack(): Stack<YDWebView> {
        return webViewStack
    }

    fun onNoticesChanged(notices: List<*>) {
        workAdapter?.notifyDataSetChanged()
        activity?.invalidateOptionsMenu()
    }

    interface h5ProgressBarListener
}
