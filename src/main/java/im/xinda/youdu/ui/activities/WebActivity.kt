/*
 * Shows web pages in Tencent X5 web views. Every window a page opens becomes one more web view,
 * pushed onto a stack that backs a non-swiping view pager, so the pager's current item is the
 * visible page. Pages call native code through the "youdu" bridge and the "java_native" interface.
 * Results return as javascript: URLs loaded into the current web view, mostly posted to the main
 * executor. handleIntent must run first to read the launch extras and register the notification
 * handlers. findViewsId then builds the pager, and loadDataAndBindListeners creates the first web
 * view and loads the URL.
 */
package im.xinda.youdu.ui.activities

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Pair
import android.view.ContextMenu
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import app.activity.SdkBootstrap
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.zxing.WriterException
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.DownloadListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.dialog.OneButtonConfirmDialog
import app.dialog.MessageDialog
import app.chat.view.AppNavigator as ActivityRouter
import app.chat.view.PermissionHelper
import im.xinda.youdu.sdk.datastructure.tables.Attachment
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.BindInfoByCodeResponse
import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.item.MenuInfo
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
import im.xinda.youdu.sdk.model.ApiWrapper
import im.xinda.youdu.sdk.model.BindInfoRequester
import im.xinda.youdu.sdk.model.OtherModelImpl
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.model.YDLoginModel
import im.xinda.youdu.sdk.observer.SmsImpl
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.ui.utils.StatusBarUtils
import im.xinda.youdu.sdk.utils.TaskCallback
import im.xinda.youdu.sdk.utils.TimeUtils
import im.xinda.youdu.ui.adapter.ChatAdapter
import im.xinda.youdu.ui.dialog.ConfirmDialog
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.utils.FileHelper
import im.xinda.youdu.ui.web.InteractWebImplCall
import im.xinda.youdu.ui.web.YDWebView
import im.xinda.youdu.ui.widget.ColorGradButton
import im.xinda.youdu.ui.widget.NonSlideViewPager
import im.xinda.youdu.ui.widget.YDPopupOptionMenu
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Stack
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicBoolean
import app.jsbridge.InteractWebBridge
import app.jsbridge.WebSettingsConfigurer
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.location.BridgeListener
import app.location.SmsObserver
import im.xinda.youdu.R.color as ColorRes
import im.xinda.youdu.R.drawable as DrawableId
import im.xinda.youdu.R.id as IdRes
import im.xinda.youdu.R.layout as LayoutId
import im.xinda.youdu.R.menu as MenuRes
import res.R
import notification.MessageNotifier

/**
 * Implements InteractWebImplCall so the InteractWebBridge created in setWebSettings can reach this
 * activity for the current web view, permissions, menus, orientation and window control. The class
 * is open so a subclass can override setWebSettings.
 */
open class WebActivity : BaseActivity(), InteractWebImplCall {

    /**
     * Set to true in loadDataAndBindListeners when the launch URL is null or empty. The error view
     * is shown at the same time, and no web view is created.
     */
    @JvmField
    internal var urlEmpty = false

    /**
     * Holds the detectMock flag from the latest observerLocation call. The location permission
     * callback is created only once, so it reads this field to get the current value rather than
     * the value from its first use.
     */
    @JvmField
    internal var detectMock = false

    /**
     * Set by both onReceivedError overloads, and in onPageFinished when the title matches
     * network_request_failed. It is cleared in onPageStarted except for newtab: URLs. While it is
     * true, onNetworkChanged reloads the page once the network is reachable.
     */
    @JvmField
    internal var pageError = false

    /**
     * Last error code reported by either onReceivedError overload of YDWebViewClient.
     */
    @JvmField
    internal var errorCode = 0

    /**
     * Read from the "btnType" extra. In the online-document More menu, the configured button whose
     * index equals this value (0, 1 or 2) is left out.
     */
    @JvmField
    internal var btnType = 0

    @JvmField
    internal val activityContext: Context = this

    /**
     * The save-image list dialog. showImageMenu checks it so a second dialog is not opened while
     * one is still showing.
     */
    var dialog: ListDialog? = null

    /**
     * Made visible when there is no URL to load, and hidden again by onPageFinished when a page
     * finishes without an error.
     */
    var errorView: FrameLayout? = null

    private var reloadButton: Button? = null

    @JvmField
    internal var titleView: TextView? = null

    /**
     * Set to null in onDestroy, so currentWebView and the back logic test it for null before
     * reading currentItem.
     */
    var viewPager: NonSlideViewPager? = null
    var pagerAdapter: PagerAdapter? = null
    /**
     * Created once in setWebSettings and registered as "java_native" on every web view.
     */
    private var jsBridge: JsBridge? = null
    /**
     * One web view client, chrome client and download listener are shared by all web views in the
     * stack. Their callbacks therefore act on currentWebView and not always on the view that
     * raised the event.
     */
    var ydWebViewClient = YDWebViewClient()
    var ydWebChromeClient: YDWebChromeClient? = YDWebChromeClient()
    var ydWebViewDownLoadListener = YDDownloadListener()
    /**
     * A single bridge shared by all web views as "youdu". It records which page functions were
     * found to be loaded, and isMethodLoaded is checked before handing back navigation or a
     * disappear event to the page.
     */
    var ydWebImpl: InteractWebBridge? = null
    /**
     * True when the activity was launched with a non-empty title. updateTitle then leaves the
     * toolbar title alone instead of following page titles.
     */
    private var hasTitle = false
    private var optionMenu: YDPopupOptionMenu? = null
    /**
     * Keeps at most one download-banned dialog open. It is reset when that dialog's button is
     * pressed.
     */
    private var attachmentDialogShown = false
    /**
     * False only while location updates started by the location permission callback are running.
     * onDestroy stops the observer only in that state.
     */
    private var locationObserverStopped = true
    private var smsObserver: SmsObserver? = null
    var iconPath: String? = null
    var url: String? = null
    var mTitle: String? = null
    private var data: String? = null
    var showMenu = true
    var isSystemWeb = false
    /**
     * Stack index equals pager position, and the top of the stack is the most recently opened
     * window. It is set to null in onDestroy.
     */
    private var webViews: Stack<YDWebView>? = Stack()
    /**
     * True from onPageStarted until onPageFinished. Together with pageError, it decides whether a
     * network recovery reloads the page.
     */
    private var pageLoading = false
    /**
     * 0 loads the URL directly, or as a POST when data is present. 1 posts
     * WebActivityTagReplaceTask to rewrite the URL before loading. TYPE_URL_WITH_DATA loads data
     * as HTML with the URL as its base. handleIntent forces 1 when the URL has a token
     * placeholder, unless the type is TYPE_URL_WITH_DATA.
     */
    private var loadType = 0
    /**
     * File URIs handed to the pending file chooser callback. Activity results fill it, and
     * cancelling empties it. Entries stay null when a returned path is missing.
     */
    private var uploadUris = arrayOf<Uri?>()
    /**
     * True when the launch title equals the web_dashboard string. onCreateOptionsMenu then
     * inflates the dashboard menu instead of any per-page menu.
     */
    private var dashboardPage = false
    /**
     * Custom menu button labels set by the page through setMenuName, keyed by the page URL at that
     * moment. onCreateOptionsMenu looks up the current URL, so each page keeps its own label.
     */
    private val menuNameByUrl = HashMap<String?, String>()
    /**
     * Set when onCreateOptionsMenu inflates a per-page menu. onPageFinished then rebuilds the menu
     * so the label follows the newly loaded URL.
     */
    private var hasCustomMenu = false
    /**
     * While false, onCreateOptionsMenu only calls super. updateToolbarState sets it back to true
     * on every page event, unless the launch URL contains hideydmenu=1.
     */
    private var menuEnabled = false
    /**
     * From the "titleStyle" extra. When false, findViewsId switches to full screen and hides the
     * toolbar.
     */
    private var titleStyle = true
    /**
     * MODE_CONFERENCE_REMINDER while a reminder is ringing. The first navigation to a new URL, or
     * a new window, switches back to MODE_NORMAL and stops the ring.
     */
    private var mode = MODE_NORMAL

    private var toolbarLayout: RelativeLayout? = null
    private var titleTextView: TextView? = null
    private var msgContent: String? = null
    private var backButton: ImageView? = null
    private var closeButton: ImageView? = null
    var isOnLineDocWeb = false
    /**
     * Highest progress target accepted since the last initProgress call. progressCurrent is the
     * value last drawn by the animator. setProgressbar needs a new value above both.
     */
    private var progressValue = 0
    private var progressCurrent = 0
    private val progressAnimator = ValueAnimator()
    /**
     * Posted 80 ms after progress reaches 100. showProgressbar removes it again, so a load that
     * starts within that delay keeps the bar visible. It resets progressCurrent to 0, which lets
     * the next load show the bar again.
     */
    private val progressHideTask = TaskWrapper(object : Task() {
        override fun run() {
            progressCurrent = 0
            progressbar.visibility = View.GONE
        }
    })
    override fun getContext(): Context = this
    /**
     * Multi-file callback from onShowFileChooser, and single-file callback from openFileChooser.
     * notifyFileChooserResult answers each once and then clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri?>>? = null
    private var singleFilePathCallback: ValueCallback<Uri?>? = null
    /**
     * Asks the page, for each name in jsMethodNames, whether that function exists, by loading
     * youdu.onLoaded(typeof name,'name'). updateToolbarState posts it when the bridge knows of no
     * loaded methods.
     */
    var checkFuncs: Runnable = Runnable {
        for (jsMethod in jsMethodNames) {
            notifyJsLoaded(jsMethod)
        }
    }
    /**
     * Shared permission callback. Codes 3 and 5 come from requestMediaPermission, and any outcome
     * for them reports the current state to the page, so the page gets an answer even on refusal.
     * Code 7 opens the video recorder for AT_VIDEO. Code 17 comes from startCamera and opens the
     * camera for AT_CAMERA.
     */
    var permissionListener: PermissionHelper.PermissionCallback = object :
        PermissionHelper.PermissionCallback() {
        override fun hostActivity(): BaseActivity {
            // Returns whichever activity is in front, cast to BaseActivity, rather than this
            // instance.
            return SdkBootstrap.getCurrentActivity() as BaseActivity
        }

        override fun onRefused(requestCode: Int) {
            if (requestCode == 3 || requestCode == 5) {
                sendPermissionResult()
            }
            super.onRefused(requestCode)
        }

        override fun onPermanentlyDenied(activity: BaseActivity, requestCode: Int, deniedPermissions: Array<String>) {
            if (requestCode == 3 || requestCode == 5) {
                sendPermissionResult()
            }
            super.onPermanentlyDenied(activity, requestCode, deniedPermissions)
        }

        override fun onGranted(requestCode: Int, isFromSetting: Boolean) {
            if (requestCode == 3 || requestCode == 5) {
                sendPermissionResult()
            } else if (requestCode == 7) {
                ActivityRouter.gotoRecordVideo(activityContext, AT_VIDEO)
            } else if (requestCode == 17) {
                // A timestamped name such as IMG_<millis>.jpg is stored in ChatActivity. The
                // AT_CAMERA result later finds the photo at APP_ALBUM_PATH/<name>.
                val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
                ChatActivity.setCacheImgPath(fileName)
                ActivityRouter.gotoCamera(
                    activityContext, ChatActivity.getCacheImgPath(), AT_CAMERA
                )
            }
        }
    }
    /**
     * Created lazily on the first observerLocation(fromSetting, detectMock) call and reused on
     * every later call.
     */
    private var locationPermissionListener: PermissionHelper.PermissionCallback? = null
    var locationObserver: BridgeListener? = null
    /**
     * Page function names probed by checkFuncs. They are filled in handleIntent.
     */
    private val jsMethodNames = HashSet<String>()
    private val bindInfoHelper = BindInfoRequester()

    override fun getContentViewId(): Int {
        return LayoutId.activity_web
    }

    /**
     * The web view at the pager's current position. It is null once the pager has been released,
     * or when the position is past the end of the stack, for example right after web views were
     * popped.
     */
    val currentWebView: YDWebView?
        get() {
            if (viewPager == null) return null
            return if (viewPager!!.currentItem < webViews!!.size) {
                webViews!![viewPager!!.currentItem]
            } else {
                null
            }
        }

    /**
     * Returns true without changing anything, so menu contents come only from onCreateOptionsMenu.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Resolves the page URL first: the current web view's URL when the stack has a view at the
     * current position, otherwise the launch URL when the stack holds a single view. The tag is
     * then matched against the localized labels. Refresh works without a URL, and every other
     * action shows a hint when no URL was found.
     */
    private fun onPopupMenuItemClick(menuInfos: List<MenuInfo>, pos: Int) {
        optionMenu?.dismiss()
        var url: String? = null
        if ((webViews?.size ?: 0) > if (viewPager == null) 0 else viewPager!!.currentItem) {
            val currentWebView = currentWebView
            url = currentWebView?.url
        }
        if (url == null && webViews?.size == 1) {
            url = (activityContext as WebActivity).url
        }
        val menuTag = menuInfos[pos].tag
        // Refresh only needs a web view at the current position, not a URL.
        if (getString(R.string.refresh) == menuTag) {
            if ((webViews?.size ?: 0)
                > if (viewPager == null) 0 else viewPager!!.currentItem
            ) {
                reload()
            }
        } else if (url == null) {
            showHint(getString(R.string.dialog), false)
        } else if (getString(R.string.share_title) == menuTag) {
            // Online documents are shared as the chat message held in the static chatMsgInfo.
            // Other pages share their URL.
            if (isOnLineDocWeb) {
                if (chatMsgInfo != null) {
                    val msgId = chatMsgInfo!!.msgId
                    ActivityRouter.shareMessage(
                        activityContext, chatMsgInfo?.sessionId, msgId, 3
                    )
                }
            } else {
                ActivityRouter.gotoShareUrl(activityContext, url, 3)
            }
        } else if (getString(R.string.copy_url) == menuTag) {
            // The URL goes to the clipboard as plain text, and a success hint is shown.
            val clipboard = activityContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", url)
            clipboard.setPrimaryClip(clip)
            showHint(getString(R.string.hint), true)
        } else if (getString(R.string.open_with_browser) == menuTag) {
            // The external browser receives the URL with an http prefix added when it is missing.
            ActivityRouter.openBrowser(activityContext, DisplayUtils.ensureHttpPrefix(url))
        } else if (getString(R.string.text_magnification) == menuTag) {
            // Sets text zoom to 120 on every web view in the stack, not only the visible one.
            val views = webViews
            if (views != null) {
                for (i in views.indices) {
                    val view = views[i]
                    view.settings.textZoom = 120
                }
            }
        } else if (isOnLineDocWeb) {
            // Any remaining tag on an online-document page is compared with the configured button
            // names. The localized name is picked in the same way as when the menu was built, and
            // the match schedules OpenOnLineDocTask with that button's index.
            val array = YDApiClient
                .modelManager.settingModel.onLineDocBtnCfgBtns
            if (array.size > 0) {
                for (i in 0 until array.size) {
                    val item = array.getJSONObject(i)
                    var name = item.getString("btnName")
                    // A key equal to the current language code overrides btnName.
                    // onOptionsItemSelected uses the same rule, so the names match.
                    val key = LanguageUtil.getLanguageCode()
                    if (item.containsKey(key)) {
                        name = item.getString(key)
                    }
                    if (name == menuTag) {
                        scheduleOpenOnLineDoc(i)
                    }
                }
            }
        }
    }

    /**
     * Resolves the URL the same way as onPopupMenuItemClick, then asks the page to create a
     * document. For example, the Excel entry sends onCreateDocument('{"docExt":"xlsx"}'), and an
     * unmatched tag sends an empty object.
     */
    private fun onDocMenuItemClick(menuInfos: List<MenuInfo>, pos: Int) {
        optionMenu?.dismiss()
        var url: String? = null
        if ((webViews?.size ?: 0) > if (viewPager == null) 0 else viewPager!!.currentItem) {
            val currentWebView = currentWebView
            url = currentWebView?.url
        }
        if (url == null && webViews?.size == 1) {
            url = (activityContext as WebActivity).url
        }
        val menuTag = menuInfos[pos].tag
        if (url == null) {
            showHint(getString(R.string.dialog), false)
            return
        }
        val paramJson = JSONObject()
        if (getString(R.string.doc_menu_word) == menuTag) {
            paramJson["docExt"] = "docx"
        } else if (getString(R.string.doc_menu_excel) == menuTag) {
            paramJson["docExt"] = "xlsx"
        } else if (getString(R.string.doc_menu_ppt) == menuTag) {
            paramJson["docExt"] = "pptx"
        }
        val script = paramJson.toJSONString()
        // The JSON text is placed inside single quotes in the script, so the page receives it as a
        // string.
        invokeJavaScript("javascript:onCreateDocument('$script')")
    }

    /**
     * Reports the current camera and audio permission state, not the result of one request.
     * Because codes 3 and 5 both call it, one requestMediaPermission call can send two reports.
     */
    private fun sendPermissionResult() {
        val result = JSONObject()
        result["permissionCamera"] = PermissionHelper.hasPermissions(
            this, PermissionHelper.CAMERA
        )
        result["permissionAudio"] = PermissionHelper.hasPermissions(this, PermissionHelper.RECORD_AUDIO)
        invokeJavaScript("javascript:onPermissionResult('" + result.toJSONString() + "')")
    }

    /**
     * OpenOnLineDocTask runs on the global executor and receives the index of the configured
     * button.
     */
    private fun scheduleOpenOnLineDoc(type: Int) {
        TaskManager.getGlobalExecutor().post(OpenOnLineDocTask(type, this))
    }

    /**
     * Delivers uploadUris to whichever callback is pending, then clears it, because each web view
     * callback must be answered once. The single-file callback gets the first URI, or the
     * default_file_uri string when the array is empty.
     */
    private fun notifyFileChooserResult() {
        if (filePathCallback != null) {
            Logger.debug("using filePathCallBack")
            filePathCallback?.onReceiveValue(uploadUris)
            filePathCallback = null
        }
        if (singleFilePathCallback != null) {
            Logger.debug("using filePathCallBack1")
            val uris = uploadUris
            singleFilePathCallback?.onReceiveValue(
                if (uris.isNotEmpty()) uris[0] else Uri.parse(getString(R.string.default_file_uri))
            )
            singleFilePathCallback = null
        }
    }

    /**
     * Reached from the web view's long-press listener and from onCreateContextMenu. The
     * showing-dialog check keeps both paths from opening two dialogs.
     */
    private fun showImageMenu() {
        val shownDialog = dialog
        if (shownDialog != null && shownDialog.isShowing) {
            return
        }
        val hitTestResult = currentWebView?.hitTestResult
        // 5: image, 8: image inside a link
        if (hitTestResult != null && hitTestResult.type == 5 || hitTestResult != null && hitTestResult.type == 8) {
            val list = ArrayList<String>()
            // The save entry exists only when file saving is enabled in settings. Otherwise the
            // dialog shows with an empty list.
            if (YDApiClient.modelManager.settingModel.enableFileSave()) {
                list.add(getString(R.string.save_image))
            }
            val listDialog = ListDialog(this, list)
            dialog = listDialog
            listDialog.setItemClickListener { tag: String ->
                if (tag == getString(R.string.save_image)) {
                    // For the image hit types, extra carries the image address that
                    // SaveImageToCacheTask saves on the global executor.
                    val extra = hitTestResult.extra
                    TaskManager.getGlobalExecutor().post(SaveImageToCacheTask(extra, this))
                }
            }
            dialog?.show()
        }
    }

    /**
     * Uploads to the session space when the bridge's svrType equals GroupZoneSvrType, and to the
     * net disk otherwise. Both use the bridge's bucketId. The result JSON text is encoded again so
     * it reaches onUploadFileResult as a JavaScript string literal.
     */
    private fun uploadFile(path: String?) {
        val webImpl = ydWebImpl
        if (webImpl != null && webImpl.svrType == GroupZoneSvrType) {
            YDApiClient.modelManager.msgModel.uploadFileToSessionSpace(
                ydWebImpl?.bucketId, path, object : TaskCallback<JSONObject> {
                    override fun onFinished(result: JSONObject?) {
                        currentWebView?.loadUrl("javascript:onUploadFileResult(" + JSON.toJSONString(result?.toJSONString()) + ")")
                    }
                })
        } else {
            YDApiClient.modelManager.msgModel.uploadFileToNetDisk(
                ydWebImpl?.bucketId, path, object : TaskCallback<JSONObject> {
                    override fun onFinished(result: JSONObject?) {
                        currentWebView?.loadUrl("javascript:onUploadFileResult(" + JSON.toJSONString(result?.toJSONString()) + ")")
                    }
                })
        }
    }

    /**
     * For example, checkIsYdRtcPage produces javascript:youdu.onLoaded(typeof
     * checkIsYdRtcPage,'checkIsYdRtcPage'), so the page reports that function's type back to the
     * bridge.
     */
    private fun notifyJsLoaded(methodName: String) {
        loadUrl(String.format("javascript:youdu.onLoaded(typeof %s,'%s')", methodName, methodName))
    }

    private fun checkSmsPermission(callback: TaskCallback<Boolean>?) {
        checkPermissionForUser(R.string.sms_permission_title, R.string.sms_permission_content, callback)
    }

    fun checkLocationForUser(callback: TaskCallback<Boolean>?) {
        checkPermissionForUser(R.string.location_permission_title, R.string.location_permission_content, callback)
    }

    /**
     * Asks the user, in an app dialog that names the current page's host, whether that host may
     * use a feature. The callback gets false without a dialog when there is no web view or no
     * host. The dialog cannot be cancelled, so the answer comes only from a button, and only the
     * OK button gives true.
     */
    fun checkPermissionForUser(titleId: Int, contentId: Int, callback: TaskCallback<Boolean>?) {
        val webView = currentWebView
        if (webView == null) {
            callback?.onFinished(false)
            return
        }
        val host = DisplayUtils.getHost(webView.url)
        if (StringUtils.isEmptyOrNull(host)) {
            callback?.onFinished(false)
            return
        }
        val permissionDialog: Dialog = MessageDialog(this).setContent(getString(contentId, host))
            .setTitleText(getString(titleId)).setPositiveText(getString(R.string.ok))
            .setNegativeText(getString(R.string.cancel))
            .setButtonListener { buttonName: String ->
                callback?.onFinished(buttonName == getString(R.string.ok))
            }
        permissionDialog.setCancelable(false)
        permissionDialog.show()
    }

    /**
     * The toolbar title falls back to an empty string, and the navigation icon is a close icon.
     */
    override fun initSetting(settings: BaseActivity.ToolbarConfig) {
        settings.title = if (mTitle == null) "" else mTitle!!
        settings.navigationIcon = BaseActivity.NavigationIcon.CLOSE
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again under the new flag.
     */
    override fun enableMenu(enable: Boolean) {
        menuEnabled = enable
        invalidateOptionsMenu()
    }

    override fun enableToolbar(enable: Boolean) {
        if (enable) {
            showToolbarLayout()
        } else {
            hideToolbarLayout()
        }
    }

    override fun enableHome(enable: Boolean) {
    }

    /**
     * Reads SMS only after the user agrees in the host dialog. The observer is registered on the
     * first agreement, and on refusal nothing is sent to the page.
     */
    override fun fetchSmsBy(requestId: Int, index: Int, count: Int, lowerTime: Long, key: String?) {
        checkSmsPermission(object : TaskCallback<Boolean> {
            override fun onFinished(value: Boolean?) {
                if (value != null && value) {
                    registerSmsObserver()
                    smsObserver?.fetchSms(requestId, index, count, lowerTime, key)
                }
            }
        })
    }

    override fun onSmsContentObserver() {
        checkSmsPermission(object : TaskCallback<Boolean> {
            override fun onFinished(value: Boolean?) {
                if (value != null && value) {
                    registerSmsObserver()
                }
            }
        })
    }

    /**
     * Synchronized so at most one observer is created. Results go to whichever web view is current
     * when they arrive, and are dropped if there is none. onDestroy unregisters it.
     */
    @Synchronized
    private fun registerSmsObserver() {
        if (smsObserver == null) {
            val observer = SmsObserver(this, Handler(), object : SmsImpl {
                override fun onNewSms(smsInfo: SmsInfo) {
                    val webView = currentWebView ?: return
                    ydWebImpl?.onNewSms(webView, smsInfo)
                }

                override fun onSms(requestId: Int, smsInfos: List<SmsInfo>) {
                    val webView = currentWebView ?: return
                    ydWebImpl?.onSmsResult(webView, requestId, smsInfos)
                }
            })
            smsObserver = observer
            observer.register()
        }
    }

    fun goForward() {
    }

    public override fun handleIntent(intent: Intent): Boolean {
        NotificationCenter.scanHandlers(this)
        url = intent.getStringExtra("url")
        mTitle = intent.getStringExtra("title")
        msgContent = intent.getStringExtra("msgContent")
        iconPath = intent.getStringExtra("iconPath")
        showMenu = intent.getBooleanExtra("showMenu", true)
        isOnLineDocWeb = intent.getBooleanExtra("isOnLineDocWeb", false)
        btnType = intent.getIntExtra("btnType", 0)
        titleStyle = intent.getBooleanExtra("titleStyle", true)
        data = intent.getStringExtra("data")
        loadType = intent.getIntExtra("type", 0)
        mode = intent.getIntExtra("mode", MODE_NORMAL)
        // For example, a type 0 URL containing $token$ or %24token%24 becomes type 1, so load
        // posts the token replacement task instead of loading directly.
        val intentUrl = url
        if (intentUrl != null) {
            if (hasTokenPlaceholder(intentUrl) && loadType != TYPE_URL_WITH_DATA) {
                loadType = 1
            }
        }
        dashboardPage = getString(R.string.web_dashboard) == mTitle
        // These names are the page functions that checkFuncs probes and that the back, close and
        // upload-result logic checks with isMethodLoaded.
        jsMethodNames.add("webViewWillDisappear")
        jsMethodNames.add("checkIsYdRtcPage")
        jsMethodNames.add("webViewWillGoBack")
        jsMethodNames.add("redirectChatMsgMenuUrl")

        // In reminder mode the window is shown over the lock screen and a notification with a
        // fixed id is cancelled.
        if (mode == MODE_CONFERENCE_REMINDER) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            val nm = getContext().getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(-6)
        }
        return false
    }

    /**
     * The web view is pushed before load because load targets currentWebView. notifyDataSetChanged
     * lets the pager create the page for it.
     */
    fun init(url: String?) {
        webViews?.add(createWebView())
        pagerAdapter?.notifyDataSetChanged()
        load(url)
    }

    /**
     * Every web view, including popup windows from onCreateWindow, gets the same settings, shared
     * clients and bridges.
     */
    private fun createWebView(): YDWebView {
        val webView = YDWebView(this)
        setWebSettings(webView)
        return webView
    }

    /**
     * The custom toolbar exists only when isSystemWeb is false. The pager views, error views and
     * reload button are always looked up.
     */
    override fun findViewsId() {
        if (!isSystemWeb) {
            toolbarLayout = findViewById<RelativeLayout>(IdRes.toolbar_layout)
            toolbarLayout?.visibility = View.VISIBLE
            titleTextView = findViewById(IdRes.toolbar_title)
            backButton = findViewById(IdRes.toolbar_back)
            if (backButton != null) {
                backButton!!.setOnClickListener { v: View? ->
                    goBack()
                }
            }
            closeButton = findViewById(IdRes.toolbar_close)
            closeButton?.visibility = View.GONE
            if (closeButton != null) {
                closeButton!!.setOnClickListener { v: View? -> finish() }
            }
            // Without a menu, the toolbar's margins are reset to zero so it does not keep room for
            // menu items.
            if (!showMenu) {
                val lp =
                    RelativeLayout.LayoutParams(toolbarLayout?.layoutParams)
                lp.setMargins(0, 0, 0, 0)
                toolbarLayout?.layoutParams = lp
            }
            // Online-document pages start with the close button instead of the back button. The
            // page can toggle both later through setDocShowClose, setDocgoBack and
            // setDocgoShowBack.
            if (isOnLineDocWeb) {
                backButton?.visibility = View.GONE
                closeButton?.visibility = View.VISIBLE
            }
        }
        viewPager = findViewById(IdRes.view_pager)
        errorView = findViewById(IdRes.error_view)
        titleView = findViewById(IdRes.error_title)
        reloadButton = findViewById(IdRes.reload_button)
        if (reloadButton != null) {
            // Clears the web view tag before reload, which the error handling can read.
            reloadButton!!.setOnClickListener { v: View? ->
                val webView = currentWebView
                if (webView != null) {
                    webView.tag = false
                    reload()
                }
            }
        }
        // Positions are stack indices. instantiateItem adds the stacked web view itself as the
        // page, so destroyItem only detaches it. Web views are destroyed separately in goBack,
        // onCloseWindow and onDestroy.
        pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return webViews?.size ?: 0
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            override fun instantiateItem(arg0: View, arg1: Int): Any {
                val webView = webViews!![arg1]
                viewPager?.addView(webView)
                return webView
            }

            override fun destroyItem(arg0: ViewGroup, arg1: Int, arg2: Any) {
                viewPager?.removeView(arg2 as View)
            }
        }
        viewPager?.adapter = pagerAdapter
        // Keeps up to 20 pages on each side attached, so earlier windows are not detached while
        // new ones are opened.
        viewPager?.offscreenPageLimit = 20
        if (!titleStyle) {
            setFullScreen()
        }
    }

    /**
     * True only when the bridge has found the page's checkIsYdRtcPage function.
     */
    fun isYDRtcPage(): Boolean {
        return ydWebImpl?.isMethodLoaded("checkIsYdRtcPage") == true
    }

    /**
     * Dispatches on loadType against the current web view. Type 1 hands the URL to
     * WebActivityTagReplaceTask on the global executor instead of loading it here.
     */
    fun load(url: String?) {
        when (loadType) {
            0 -> {
                val postData = data
                if (postData != null) {
                    loadUrlWithData(url, postData)
                } else {
                    loadUrl(url)
                }
            }
            1 ->
                TaskManager.getGlobalExecutor().post(WebActivityTagReplaceTask(url, this))
            TYPE_URL_WITH_DATA -> loadDataWithBaseURL(url, data)
        }
        // ChatAdapter.webOpened is reset after every load request, whichever branch ran.
        ChatAdapter.webOpened = false
    }

    override fun loadDataAndBindListeners() {
        if (!isSystemWeb) {
            titleTextView?.text = mTitle
        }
        // Keeps the screen on and lets the page show and wake the device over the keyguard.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // The progress bar gets the web_progress drawable on a transparent background. Its length
        // is then set through its width in setProgressWidth.
        progressbar.progressDrawable = drawableOf(ColorRes.web_progress)
        progressbar.secondaryProgress = 0
        progressbar.setBackgroundColor(Color.argb(0, 0, 0, 0))
        if (!StringUtils.isEmptyOrNull(mTitle)) {
            initToolbar()
            hasTitle = true
        }
        // An empty launch URL is normalized to "" and shows the error view. Otherwise the http
        // prefix is ensured before the first web view is created.
        if (url == null || url!!.isEmpty()) {
            url = ""
            urlEmpty = true
            errorView?.visibility = View.VISIBLE
        } else {
            url = DisplayUtils.ensureHttpPrefix(url)
            init(url)
        }
    }

    /**
     * Used for both page URLs and javascript: calls. A URL containing hideydmenu=1 turns the menu
     * off before loading, but only when it is currently on.
     */
    fun loadUrl(url: String?) {
        if (url == null) return
        if (menuEnabled && url.contains("hideydmenu=1")) {
            enableMenu(false)
        }
        if (currentWebView != null) {
            currentWebView?.loadUrl(url)
        }
    }

    /**
     * Loads the URL as a POST whose body is the data encoded as UTF-8.
     */
    fun loadUrlWithData(url: String?, data: String) {
        val webView = currentWebView
        webView?.postUrl(url, data.toByteArray(Charsets.UTF_8))
    }

    fun loadDataWithBaseURL(url: String?, data: String?) {
        val webView = currentWebView
        webView?.loadDataWithBaseURL(
            url, data, "text/html", "utf-8", null
        )
    }

    /**
     * Applies the shared settings and clients. It removes three named JavaScript interfaces from
     * each web view before adding the two bridges, which are created once and reused by later web
     * views. registerForContextMenu makes a long press reach onCreateContextMenu.
     */
    open fun setWebSettings(webView: WebView) {
        WebSettingsConfigurer.configure(this, webView.settings)

        webView.setWebViewClient(ydWebViewClient)
        webView.setDownloadListener(ydWebViewDownLoadListener)
        webView.setWebChromeClient(ydWebChromeClient)
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        webView.setWebChromeClientExtension(NoopX5ChromeClient())
        if (webView is YDWebView) {
            webView.setListener { showImageMenu() }
        }
        if (jsBridge == null) {
            jsBridge = JsBridge()
        }
        if (ydWebImpl == null) {
            ydWebImpl = InteractWebBridge(this, this)
        }
        webView.addJavascriptInterface(jsBridge, "java_native")
        webView.addJavascriptInterface(ydWebImpl, "youdu")
        registerForContextMenu(webView)
    }

    /**
     * Empty on purpose, so the back key only goes through onKeyDown.
     */
    override fun onBackPressed() {}

    /**
     * Back-key order: the page's webViewWillGoBack handler first; then the confirmation while a
     * menu upload runs; then history or pager back; then the modifyMobile switch to login; then
     * the page's webViewWillDisappear handler; otherwise finish. Only without a current web view
     * does super handle the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = currentWebView ?: return super.onKeyDown(keyCode, event)
            val webImpl = ydWebImpl
            if (webImpl != null && webImpl.isMethodLoaded("webViewWillGoBack")) {
                webImpl.onWebViewGoBack(webView)
                return true
            }
            if (isMenuUploading) {
                showHintConfirmDialog(
                    getString(R.string.mobile_menu_exit_hint), { buttonName: String ->
                        if (buttonName == getString(R.string.ok)) {
                            finish()
                        }
                    }, getString(R.string.ok), getString(R.string.cancel)
                )
                return true
            } else if (canGoBack()) {
                goBack()
                return true
            } else {
                if (BaseActivity.modifyMobile) {
                    BaseActivity.modifyMobile = false
                    ActivityRouter.openLogin(this)
                    finish()
                    return true
                }
                val currentImpl = ydWebImpl
                if (currentImpl != null) {
                    if (currentImpl.isMethodLoaded("webViewWillDisappear")) {
                        currentImpl.onWebViewDisappear(webView)
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * True when a full-screen custom view is showing, when the pager is past the first window, or
     * when the first web view has history. This matches the cases goBack handles without leaving.
     */
    fun canGoBack(): Boolean {
        if (ydWebChromeClient?.isShowingCustomView() == true) {
            return true
        }
        if (viewPager != null && viewPager!!.currentItem > 0) {
            return true
        }
        if (viewPager == null || viewPager!!.currentItem != 0) return false
        val views = webViews
        return views != null && views.size > 0 && views[0].canGoBack()
    }

    /**
     * Hides a full-screen custom view first. The position is clamped to the stack's last index,
     * for example 3 with 2 web views becomes 1, and with no web view the activity finishes. Inside
     * a window it goes back in history, and otherwise it closes that window.
     */
    fun goBack() {
        if (ydWebChromeClient?.isShowingCustomView() == true) {
            ydWebChromeClient?.onHideCustomView()
            return
        }
        val currentItem = Math.min(
            webViews?.let { it.size - 1 } ?: 0,
            if (viewPager == null) 0 else viewPager!!.currentItem
        )
        val webView = webViews?.getOrNull(currentItem) ?: run { finish(); return }
        if (webView.canGoBack()) {
            // A negative offset jumps straight to that history entry. An offset of 0 falls back to
            // a single goBack step.
            val backIndex = findBackIndex(webView)
            if (backIndex < 0) {
                webView.goBackOrForward(backIndex)
            } else {
                webView.goBack()
            }
        } else {
            // For example, with 3 web views at position 1, the pager moves to 0 and the loop pops
            // and destroys the views at indices 2 and 1.
            if (currentItem > 0) {
                viewPager?.setCurrentItem(currentItem - 1, true)
                while ((webViews?.size ?: 0) > currentItem) {
                    val pop = webViews?.pop()
                    pop!!.stopLoading()
                    pop.removeAllViews()
                    pop.destroy()
                }
                pagerAdapter?.notifyDataSetChanged()
            }
            // After popping, currentWebView is the earlier window, so the page handlers are told
            // about that view. The activity finishes only when the first window itself has nothing
            // to go back to.
            if (ydWebImpl != null && ydWebImpl!!.isMethodLoaded("webViewWillDisappear")) {
                if (ydWebImpl != null) {
                    ydWebImpl!!.onWebViewDisappear(currentWebView!!)
                }
            } else if (ydWebImpl != null && ydWebImpl!!.isMethodLoaded("webViewWillGoBack")) {
                if (ydWebImpl != null) {
                    ydWebImpl!!.onWebViewGoBack(currentWebView!!)
                }
            } else if (currentItem <= 0) {
                (activityContext as WebActivity).finish()
            }
            // Without a fixed launch title, the toolbar shows the title of the page now in front.
            updateTitle(currentWebView?.title)
        }
    }

    // offset to the nearest history entry whose url starts with its original url
    private fun findBackIndex(webView: YDWebView): Int {
        val history = webView.copyBackForwardList()
        for (i in history.currentIndex - 1 downTo 0) {
            val item = history.getItemAtIndex(i)
            val url = item.url
            val originalUrl = item.originalUrl

            // For example, with currentIndex 4 and the first match found at index 2, the result is
            // -2, which skips the entry in between. If nothing matches, 0 is returned.
            if (url.startsWith(originalUrl)) {
                return i - history.currentIndex
            }
        }
        return 0
    }

    /**
     * dispatchUrl calls this before loading an http URL, so the next load's progress is accepted
     * even though it is lower than the last one.
     */
    fun initProgress() {
        progressValue = 0
    }

    /**
     * Ignores values that are not above both progressValue and progressCurrent. While the bar is
     * hidden, it starts only when both are 0, that is after the hide task ran and initProgress was
     * called. For example, with 30 drawn and 70 reported, the bar animates from 30 to 70 over 300
     * ms, and reaching 100 schedules the hide.
     */
    fun setProgressbar(progress: Int) {
        if (progress <= progressValue || progress <= progressCurrent) return
        if (progressbar.visibility == View.GONE) {
            if (progressCurrent != 0 || progressValue != 0) return
            showProgressbar()
        }
        progressValue = progress
        progressAnimator.setIntValues(progressCurrent, progress)
        progressAnimator.duration = 300
        // Listeners left from the previous animation are dropped before new ones are added.
        progressAnimator.removeAllUpdateListeners()
        progressAnimator.addUpdateListener {
            val current = progressAnimator.animatedValue as Int
            if (current == progressCurrent) {
                return@addUpdateListener
            }
            progressCurrent = current
            setProgressWidth(current)
            if (progressCurrent == 100) {
                stopProgressbar()
            }
        }
        progressAnimator.addUpdateListener {
            val current = progressAnimator.animatedValue as Int
            if (current == progressCurrent) {
                return@addUpdateListener
            }
            progressCurrent = current
            setProgressWidth(current)
            if (progressCurrent == 100) {
                stopProgressbar()
            }
        }
        progressAnimator.start()
    }

    /**
     * Cancels a pending hide, so a load that starts right after another ends keeps the bar on
     * screen.
     */
    override fun showProgressbar() {
        TaskManager.getMainExecutor().remove(progressHideTask)
        setProgressWidth(0)
        progressbar.visibility = View.VISIBLE
    }

    /**
     * The bar is hidden 80 ms later through progressHideTask, which also resets progressCurrent.
     */
    override fun stopProgressbar() {
        TaskManager.getMainExecutor().postDelayed(progressHideTask, 80)
    }

    /**
     * Width is the given percentage of the screen width. For example, 40 on a 1080 px wide screen
     * gives 432 px.
     */
    private fun setProgressWidth(progress: Int) {
        val layoutParams = progressbar.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = DisplayUtils.getScreenWidth(activityContext) * progress / 100
        progressbar.layoutParams = layoutParams
    }

    /**
     * Type 0 shows only the confirm button, and type 1 adds cancel. Any button other than confirm
     * cancels the JsResult, and the dialog cannot be dismissed by tapping outside, so the page
     * always gets an answer.
     */
    fun showJsDialog(type: Int, title: String?, content: String?, result: JsResult) {
        val jsDialog = MessageDialog(activityContext)
            .setContent(content).setTitleText("").setPositiveText(getString(R.string.confirm))
            .setButtonListener { text: String ->
                if (text == getString(R.string.confirm)) {
                    result.confirm()
                } else {
                    result.cancel()
                }
            }
        if (type == 1) jsDialog.setNegativeText(getString(R.string.cancel))
        jsDialog.setCanceledOnTouchOutside(false)
        jsDialog.show()
    }

    /**
     * Only when the activity has no fixed title does it update both the action bar and the custom
     * toolbar title.
     */
    fun updateTitle(title: String?) {
        if (!hasTitle) {
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.title = title
            }
            if (!isSystemWeb) {
                titleTextView?.text = title
            }
        }
    }

    /**
     * Called by NotificationCenter by name once handleIntent has scanned this activity. The page
     * receives the percentage with the RECEIVING state.
     */
    @NotificationHandler(name = "DOWNLOAD_ATTACHMENT_PROGRESS")
    private fun onAttachmentDownloadProgress(fileId: String, percentage: Int) {
        notifyDownloadState(fileId, percentage, DownloadState.RECEIVING.code)
    }

    /**
     * Maps the attachment state to a page download state. A file missing on the server and a
     * banned download both fail. READY counts as success only when the file path exists, and
     * anything else fails with a hint.
     */
    @NotificationHandler(name = "ON_FILE_DOWNLOADED")
    private fun onAttachmentDownloaded(fileId: String, attachment: Attachment) {
        if (attachment.fileState == Attachment.AttachmentState.NOT_EXIST_IN_SVR.value) {
            showHint(activityContext.getString(R.string.file_not_exist_on_server), false)
            notifyDownloadState(fileId, 0, DownloadState.FAIL.code)
        } else if (attachment.fileState == Attachment.AttachmentState.NOT_DOWNLOAD_BANNED.value) {
            // The banned-download dialog shows only while this activity is on top, and only one at
            // a time.
            if (!attachmentDialogShown && isTopActivity(this)) {
                attachmentDialogShown = true
                OneButtonConfirmDialog(this).setButtonListener { _: String -> attachmentDialogShown = false }.show()
            }
            notifyDownloadState(fileId, 0, DownloadState.FAIL.code)
        } else if (attachment.fileState == Attachment.AttachmentState.READY.value
            && FileUtils.pathIsOK(attachment.filePath)
        ) {
            notifyDownloadState(fileId, 100, DownloadState.SUCCESS.code)
        } else {
            showHint(getString(R.string.download_failed), false)
            notifyDownloadState(fileId, 0, DownloadState.FAIL.code)
        }
    }

    @NotificationHandler(name = "onLogoutResult")
    private fun onLogout(result: Int) {
        ActivityRouter.openLogin(this)
    }

    /**
     * msgData is placed inside single quotes in the script. If the page has not registered
     * redirectChatMsgMenuUrl yet, the same data is tried again every second until it has or the
     * activity is destroyed.
     */
    @NotificationHandler(name = "kNotificationMessageUploadResult")
    private fun onMessageUploadResult(msgData: String) {
        val webImpl = ydWebImpl
        if (webImpl != null && webImpl.isMethodLoaded("redirectChatMsgMenuUrl")) {
            loadUrl(String.format("javascript:redirectChatMsgMenuUrl('%s')", msgData))
        } else {
            // the page has not registered its handler yet, try again later
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (!this@WebActivity.isDestroyed) onMessageUploadResult(msgData)
                }
            }, 1000L)
        }
    }

    /**
     * Reloads only when the network came back while a page was loading or had failed. The Wi-Fi
     * BSSID is refreshed on every change.
     */
    @NotificationHandler(name = "kNetworkChangedNotification")
    private fun onNetworkChanged(reachable: Boolean) {
        if (reachable && (pageLoading || pageError)) {
            currentWebView?.reload()
        }
        ydWebImpl?.getWiFiBSSID()
    }

    @NotificationHandler(name = "NOTIFICATION_REPOST_NETDISK_FINISH")
    private fun onRepostFinish() {
        showHint(getString(R.string.share_success), true)
    }

    /**
     * Codes 1104 and 1105 have their own messages. Any other code is shown inside the generic
     * upload failure text.
     */
    @NotificationHandler(name = "NOTIFICATION_UPLOAD_FAIL")
    private fun onUploadFail(errorCode: Int) {
        if (errorCode != 1104) {
            if (errorCode != 1105) {
                showHint(getString(R.string.upload_failed_with_code, errorCode.toString()), false)
            } else {
                showHint(getString(R.string.upload_fail_1105), false)
            }
        } else {
            showHint(getString(R.string.upload_fail_1104), false)
        }
    }

    @NotificationHandler(name = "kWebImpNotification")
    private fun onWebImplNotification(state: Int) {
        Logger.info("mobile binding success")
        // Only state 0 closes the activity.
        if (state == 0) {
            finish()
        }
    }

    @NotificationHandler(name = "NOTIFICATION_STOP_RING_AND_CLOSE")
    private fun stopRingAndClose(uuid: String) {
        // Closes only in reminder mode, and only when the given uuid is the session that is
        // ringing now.
        if (mode == MODE_CONFERENCE_REMINDER && MessageNotifier.getInstance().isRingingSession(uuid)) {
            MessageNotifier.getInstance().stopTipRing()
            finish()
        }
    }

    /**
     * Builds, for example, {"fileId":"f1","progress":100,"state":0} and hands it to the bridge for
     * the web view its webImpl reports as current.
     */
    private fun notifyDownloadState(fileId: String, percentage: Int, state: Int) {
        val result = JSONObject()
        result["fileId"] = fileId
        result["progress"] = percentage
        result["state"] = state
        val webImpl = ydWebImpl
        if (webImpl != null) {
            val activityCurrentWebView = webImpl.webImpl.getActivityCurrentWebView()
            webImpl.onDownloadFileResult(activityCurrentWebView!!, result.toJSONString())
        }
    }

    /**
     * Posting to the main executor lets callers on any thread run page script. The target is
     * whichever web view is current when the task runs, and nothing happens if there is none.
     */
    private fun invokeJavaScript(script: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                currentWebView?.loadUrl(script)
            }
        })
    }

    /**
     * The codes sent to the page as "state" in notifyDownloadState.
     */
    private enum class DownloadState(val code: Int) {
        SUCCESS(0),
        FAIL(1),
        RECEIVING(2),
        SERVER_NOT_EXISTS(3),
        NOT_ENOUGH_STORAGE(4)
    }

    /**
     * Registered as "java_native". onPageFinished calls getSource after detecting an error page.
     * The HTML argument is not read; the call only posts WebActivityErrorViewTask to the main
     * executor.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun getSource(html: String?) {
            TaskManager.getMainExecutor().post(WebActivityErrorViewTask(this@WebActivity))
        }
    }

    inner class YDWebViewClient : WebViewClient() {
        /**
         * Set when an external-open loader is launched. While it is true, further non-http URLs do
         * not launch another loader.
         */
        internal var externalOpenTask = false
        private var lastUrl: String? = null
        /**
         * The last URL passed through shouldOverrideUrlLoading. The same http URL twice in a row
         * skips handleUrl the second time.
         */
        private var combinedUrl: String? = null

        /**
         * In reminder mode, the first URL that differs from lastUrl ends the mode and stops the
         * ring before dispatching.
         */
        private suspend fun handleUrl(webView: WebView, url: String): Boolean {
            if (mode == MODE_CONFERENCE_REMINDER) {
                if (StringUtils.isEmptyOrNull(lastUrl) || url != lastUrl) {
                    if (url != lastUrl) {
                        lastUrl = url
                        mode = MODE_NORMAL
                        MessageNotifier.getInstance().stopTipRing()
                    }
                }
            }
            return dispatchUrl(url)
        }

        private suspend fun dispatchUrl(url: String): Boolean {
            if (ydWebImpl != null) {
                ydWebImpl!!.clearLoadedMethods()
            }
            if (url.startsWith("http")) {
                initProgress()
                loadUrl(url)
                return true
            } else if (url.startsWith("data:text/plain")) {
                // plain data urls are left to the web view
            } else if (url.startsWith("youdu://meeting")) {
                val i = Intent(activityContext, MeetingCheckPermissionActivity::class.java)
                i.data = Uri.parse(url)
                startActivity(i)
                return true
            } else {
                if (!externalOpenTask) {
                    externalOpenTask = true
                    lifecycleScope.launch {
                        WebActivityExternalOpenLoader(this@WebActivity, this@YDWebViewClient, url).run()
                    }
                }
            }
            return false
        }

        /**
         * Form resubmission is always sent again, without asking the user.
         */
        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            resend.sendToTarget()
        }

        /**
         * A newtab: URL opens a new window through the router. Any other start clears the error
         * flag and marks the page as loading.
         */
        override fun onPageStarted(webView: WebView, urlString: String?, icon: Bitmap?) {
            super.onPageStarted(webView, urlString, icon)
            if (urlString != null && urlString.startsWith("newtab:")) {
                ActivityRouter.openNewWindow(activityContext, urlString)
            } else {
                pageError = false
                pageLoading = true
            }
        }

        /**
         * Error pages are also recognised by their title. In that case getSource is run through
         * java_native, which leads to the error view task. A clean finish hides the error view.
         * The toolbar state is refreshed both before and after the flags change.
         */
        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            updateToolbarState()
            if (hasCustomMenu) invalidateOptionsMenu()
            var title = ""
            val currentWebView = currentWebView
            if (currentWebView != null) {
                title = currentWebView.title
                updateTitle(title)
            }
            if (pageError || getString(R.string.network_request_failed) == title) {
                pageError = true
                webView.loadUrl("javascript:window.java_native.getSource(document.getElementsByTagName('body')[0].innerHTML)")
            } else {
                errorView?.visibility = View.GONE
            }
            pageLoading = false
            updateToolbarState()
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            pageError = true
            this@WebActivity.errorCode = errorCode
            updateToolbarState()
        }

        /**
         * Every SSL error cancels the load. There is no prompt and no way to proceed.
         */
        override fun onReceivedSslError(webView: WebView, sslErrorHandler: SslErrorHandler, error: SslError) {
            sslErrorHandler.cancel()
            updateToolbarState()
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            var mResponse = super.shouldInterceptRequest(view, url)
            if (url.contains("**injection**")) {
                val assetName = url.substring(
                    url.indexOf("**injection**") + "**injection**".length
                )
                try {
                    mResponse = WebResourceResponse(
                        "application/javascript", "UTF8", assets.open(assetName)
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return mResponse
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * runBlocking runs the suspend handler to completion on the calling thread, so its result
         * can decide whether loading is overridden. Only a repeated http URL skips it.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (combinedUrl != url || !url.startsWith("http")) {
                combinedUrl = url
                if (runBlocking {
                        handleUrl(
                            view, url
                        )
                    }
                ) return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedError(webView: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(webView, request, error)
            // The resource error's code is stored on the activity's errorCode.
            errorCode = error.errorCode
            pageError = true
            updateToolbarState()
        }
    }

    /**
     * When the connection state equals 3, it logs out through the login model. Otherwise it only
     * opens the login screen.
     */
    override fun goBackToLoginTab() {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                if (ApiWrapper.getInstance().connectState() == 3) {
                    doLogout()
                } else {
                    onLogout(0)
                }
            }
        })
    }

    private fun doLogout() {
        YDLoginModel.getInstance().logout()
    }

    override fun getYdTodoContent() {
        if (ydWebImpl != null) {
            ydWebImpl!!.onGetTodoContentResult(currentWebView!!, msgContent)
        }
    }

    /**
     * Sends {"devId":...} to the page's onGetDevId function on the main thread.
     */
    override fun getDevId() {
        val result = JSONObject()
        result["devId"] = DeviceUtils.getDeviceId(YDApiClient.context)
        invokeJavaScript("javascript:onGetDevId('" + result.toJSONString() + "')")
    }

    /**
     * When the download comes from a blank page, or the page URL itself is the file, it goes back
     * so the user is not left on an empty page. It then works out a file name, deletes any
     * existing file with that name under WEB_FILE_ROOT, and posts WebActivityOpenUrlTask.
     */
    inner class YDDownloadListener : DownloadListener {
        override fun onDownloadStart(
            url: String, userAgent: String, contentDisposition: String, mineType: String, contentLength: Long
        ) {
            val string = currentWebView?.url ?: ""
            if (string.contains("about:blank")) goBack()
            val webView = currentWebView
            if (url == webView?.url) {
                goBack()
            }
            var filename = URLUtil.guessFileName(url, contentDisposition, null)
            try {
                // %uXXXX sequences in the guessed name are rewritten by WebActivityMatchUnescaper
                // before URL decoding. A decoding failure keeps the name as guessed.
                val regexp = Regex("%u([0-9A-Fa-f]{4})")
                filename = URLDecoder.decode(filename!!.replace(regexp, WebActivityMatchUnescaper), "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            // An empty name, or one with illegal characters, is replaced by a timestamp in the
            // yyyy-M-d-HH-mm-ss pattern followed by the suffix of the guessed name.
            if (StringUtils.isEmptyOrNull(filename) || DisplayUtils.hasIllegalChars(filename)) {
                filename = TimeUtils.getDataString("yyyy-M-d-HH-mm-ss", System.currentTimeMillis()) +
                    FileUtils.getSuffix(filename)
            }
            val destination = File(FileUtils.WEB_FILE_ROOT, filename)
            if (destination.isFile) {
                destination.delete()
            }
            TaskManager.getMainExecutor().post(WebActivityOpenUrlTask(this@WebActivity, url, userAgent, filename))
        }
    }

    /**
     * Matches the token placeholder ignoring case, in both its literal and percent-encoded forms.
     */
    private fun hasTokenPlaceholder(url: String): Boolean {
        val indices = StringUtils.indexOfIgnoreCase(url, "\$token\$") != -1 ||
            StringUtils.indexOfIgnoreCase(url, "%24token%24") != -1
        return indices
    }

    /**
     * Runs after every page start, finish and error. The menu is re-enabled unless the launch URL
     * has hideydmenu=1. The bridge is told which view appeared, and the page's functions are
     * probed again while none are known.
     */
    private fun updateToolbarState() {
        menuEnabled = true
        if (url != null && url!!.contains("hideydmenu=1")) {
            enableMenu(false)
        }
        invalidateOptionsMenu()
        val currentWebView = currentWebView
        if (currentWebView != null) {
            ydWebImpl?.onWebViewAppeared(currentWebView)
        }
        if (ydWebImpl != null && ydWebImpl!!.hasNoLoadedMethods()) {
            TaskManager.getMainExecutor().post(FutureTask<Any?>(checkFuncs, null))
        }
        // The index is at most the stack size, and getOrNull returns null when it equals the size.
        // The close button is shown once the web view has history, and it is not hidden again
        // here.
        val index = Math.min(
            webViews?.size ?: -1, if (viewPager == null) 0 else viewPager!!.currentItem
        )
        val webView: YDWebView? = webViews?.getOrNull(index)
        if (webView != null && webView.canGoBack() && !isSystemWeb) {
            closeButton?.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The 500 ms delay gives the permission state time to settle after returning from system
        // settings. Then location observing starts, or a null result is sent to the page.
        if (requestCode == AT_SYSTEM_LOCATION) {
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    if (PermissionHelper.hasPermissions(activityContext, PermissionHelper.LOCATION)) {
                        observerLocation(true, detectMock)
                    } else {
                        val webView = currentWebView
                        if (webView != null) {
                            ydWebImpl?.onLocationResult(webView, null)
                        }
                    }
                }
            }, 500L)
        } else if (requestCode == 49374) {
            // QR code scan result
            val content = if (resultCode == Activity.RESULT_OK) {
                // A successful scan without content gives "", and any other result code gives
                // null.
                data?.getStringExtra("content") ?: ""
            } else {
                null
            }
            ydWebImpl?.onScanQRCodeResult(currentWebView, content)
        } else if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AT_FILE_OPEN -> {
                    val fileId = data?.getStringExtra("fileId")
                    val fileName = data?.getStringExtra("fileName")
                    val webView = currentWebView ?: return
                    ydWebImpl?.onOpenFileResult(webView, fileId, fileName)
                }
                // Contacts and departments are read on the global executor by their load tasks.
                100 -> TaskManager.getGlobalExecutor().post(WebActivityContactsLoadTask(data, this))
                102 -> TaskManager.getGlobalExecutor().post(WebActivityDeptsLoadTask(data, this))
                AT_FILE -> if (data != null) {
                    // File results arrive as "pathSize" plus "path0".."pathN-1". Album results use
                    // "size" instead. Paths that are missing leave null entries.
                    val count = data.getIntExtra("pathSize", 0)
                    uploadUris = arrayOfNulls(count)
                    for (i in 0 until count) {
                        val path = data.getStringExtra("path$i")
                        if (path != null) {
                            uploadUris[i] = Uri.fromFile(File(path))
                        }
                    }
                    notifyFileChooserResult()
                }
                AT_ALBUM -> if (data != null) {
                    val count = data.getIntExtra("size", 0)
                    uploadUris = arrayOfNulls(count)
                    for (i in 0 until count) {
                        val path = data.getStringExtra("path$i")
                        if (path != null) {
                            uploadUris[i] = Uri.fromFile(File(path))
                        }
                    }
                    notifyFileChooserResult()
                }
                AT_SHARE -> showHint(getString(R.string.share_success), true)
                // A camera photo goes through the single-photo preview first, and the AT_READ
                // result then carries the confirmed path.
                AT_CAMERA -> ActivityRouter.openSinglePhoto(
                    activityContext, FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.getCacheImgPath(),
                    getString(R.string.use_photo), AT_READ
                )
                AT_VIDEO -> {
                    val videoPath = data?.getStringExtra("videoPath")
                    val uris = arrayOfNulls<Uri>(1)
                    uploadUris = uris
                    if (videoPath != null) {
                        uris[0] = Uri.fromFile(File(videoPath))
                    }
                    notifyFileChooserResult()
                }
                AT_READ -> {
                    val path = data?.getStringExtra("path")
                    val uris = arrayOfNulls<Uri>(1)
                    uploadUris = uris
                    if (path != null) {
                        uris[0] = Uri.fromFile(File(path))
                    }
                    notifyFileChooserResult()
                }
                AT_IMPL_ALBUM -> {
                    val path = data?.getStringExtra("path0")
                    val webView = currentWebView ?: return
                    ydWebImpl?.onAlbumSelected(webView, path)
                }
                AT_NETDISK_FILE -> {
                    val count = data?.getIntExtra("pathSize", 0) ?: 0
                    // Each returned net disk path is uploaded separately through uploadFile.
                    for (i in 0 until count) {
                        val path = data?.getStringExtra("path$i")
                        if (path != null) {
                            uploadFile(path)
                        }
                    }
                }
                AT_NETDISK_ALBUM -> uploadFile(data?.getStringExtra("path0"))
                // Same preview step as AT_CAMERA, but the confirmed photo comes back as
                // AT_NETDISK_READ for upload.
                AT_NETDISK_CAMERA -> ActivityRouter.openSinglePhoto(
                    activityContext, FileUtils.APP_ALBUM_PATH + "/" + ChatActivity.getCacheImgPath(),
                    getString(R.string.use_photo), AT_NETDISK_READ
                )
                AT_NETDISK_VIDEO -> uploadFile(data?.getStringExtra("videoPath"))
                AT_NETDISK_READ -> uploadFile(data?.getStringExtra("path"))
                // Opens document management with the selected ids, and its result returns as
                // AT_DOCUMENT_MANAGE_REQUEST.
                AT_ONLINEDOC_INVITE -> {
                    if (data == null) {
                        return
                    }
                    @Suppress("UNCHECKED_CAST")
                    val selectedIds = data.getSerializableExtra("SELECTED_DEPTANDUSERIDS") as ArrayList<String>?
                    val docName = ydWebImpl?.getDocNameText()
                    ActivityRouter.openDocumentManage(
                        activityContext, selectedIds, ArrayList<String>(), docName, 0, AT_DOCUMENT_MANAGE_REQUEST
                    )
                }
                AT_DOCUMENT_MANAGE_REQUEST -> {
                    if (data == null) {
                        return
                    }
                    // manageType defaults to 1 when missing and is sent to the page as "docRight".
                    val docOrigin = data.getStringExtra("docOrigin")
                    val manageType = data.getIntExtra("manageType", 1)
                    val addList = ArrayList<List<Pair<String, String?>>>()
                    // Without docOrigin, each id becomes one member entry. For example, "123" is
                    // looked up as user 123, while "2_45" is split into an int 2 and a long 45 for
                    // the department lookup. The list is sent to onInviteResult.
                    if (docOrigin == null) {
                        @Suppress("UNCHECKED_CAST")
                        val ids = data.getSerializableExtra("list") as ArrayList<String>?
                        val count = ids?.size ?: 0
                        for (i in 0 until count) {
                            val id = ids?.get(i)
                            if (id != null) {
                                val member = ArrayList<Pair<String, String?>>()
                                // user ids are plain numbers, departments are "<type>_<id>"
                                if (id.indexOf("_") == -1) {
                                    val info = YDApiClient.modelManager.orgModel
                                        .findUserInfo(id.toLong())
                                    val orgDisplayName = UIModel.getOrgDisplayName(info)
                                    member.add(Pair("memberName", orgDisplayName))
                                    member.add(Pair("memberId", info.gid.toString()))
                                    member.add(Pair("memberType", "user"))
                                } else {
                                    val parts = Regex("[_]").split(id, 0)
                                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                                    val departmentInfo = YDApiClient.modelManager.orgModel
                                        .getUIDepartmentInfoFromMem(parts[0].toInt(), parts[1].toLong())
                                    member.add(Pair("memberName", departmentInfo.name))
                                    member.add(Pair("memberId", departmentInfo.deptId.toString()))
                                    member.add(Pair("memberType", "dept"))
                                }
                                addList.add(member)
                            }
                        }
                        val result = JSONObject()
                        result["docRight"] = manageType
                        result["addList"] = addList
                        invokeJavaScript("javascript:onInviteResult('" + result.toJSONString() + "')")
                    } else {
                        // With docOrigin, only the first session id is used. The page gets one
                        // session member through onForwardDocumentMobileResult, together with
                        // docOrigin.
                        @Suppress("UNCHECKED_CAST")
                        val sessionIds = data.getSerializableExtra("list") as ArrayList<String>?
                        val member = ArrayList<Pair<String, String?>>()
                        val sessionModel = YDApiClient.modelManager.sessionModel
                        val info = sessionModel.findSessionInfo(sessionIds!![0])
                        member.add(Pair("memberName", info.title))
                        member.add(Pair("memberId", info.sessionId))
                        member.add(Pair("memberType", "session"))
                        addList.add(member)
                        val result = JSONObject()
                        result["docRight"] = manageType
                        result["addList"] = addList
                        result["docOrigin"] = docOrigin
                        invokeJavaScript("javascript:onForwardDocumentMobileResult('" + result.toJSONString() + "')")
                    }
                }
                AT_ONLINEDOC_FORWARD -> {
                    val sessionId = data?.getStringExtra("sessionId")
                    val docName = data?.getStringExtra("docName")
                    val docOrigin = data?.getStringExtra("docOrigin")
                    val sessionIds = ArrayList<String?>()
                    sessionIds.add(sessionId)
                    // Forwards from "origin-other" answer the page at once with the session as a
                    // member. Every other origin opens document management.
                    if (docOrigin == "origin-other") {
                        val addList = ArrayList<List<Pair<String, String?>>>()
                        val member = ArrayList<Pair<String, String?>>()
                        member.add(Pair("memberName", docName))
                        member.add(Pair("memberId", sessionId))
                        member.add(Pair("memberType", "session"))
                        addList.add(member)
                        val result = JSONObject()
                        result["addList"] = addList
                        result["docOrigin"] = docOrigin
                        invokeJavaScript("javascript:onForwardDocumentMobileResult('" + result.toJSONString() + "')")
                        return
                    }
                    ActivityRouter.openDocumentManage(
                        activityContext, ArrayList<String>(), sessionIds, docName,
                        if (docOrigin == "origin-other") 1 else 0, AT_DOCUMENT_MANAGE_REQUEST
                    )
                }
            }
        } else if (filePathCallback != null || singleFilePathCallback != null) {
            // A cancelled or failed result still answers a pending file chooser with an empty
            // array, so the page's file input is released.
            uploadUris = arrayOf()
            notifyFileChooserResult()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Long presses reach the image menu both here and through the web view's own listener.
     */
    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, view, menuInfo)
        showImageMenu()
    }

    /**
     * Checks in order: the dashboard menu, then a per-page custom menu stored for the current URL,
     * then the More menu if showMenu is set. Menus other than More shift the toolbar with a right
     * margin of 185.
     */
    @CallSuper
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!menuEnabled) {
            return super.onCreateOptionsMenu(menu)
        }
        hasCustomMenu = false
        if (dashboardPage) {
            menuInflater.inflate(MenuRes.web_dashboard, menu)
            if (!isSystemWeb) {
                val lp = RelativeLayout.LayoutParams(toolbarLayout?.layoutParams)
                lp.setMargins(0, 0, 185, 0)
                toolbarLayout?.layoutParams = lp
            }
        } else {
            val menuName = if (currentWebView != null) menuNameByUrl[currentWebView?.url] else null
            if (!StringUtils.isEmptyOrNull(menuName)) {
                hasCustomMenu = true
                if (menuName == "mobileDashboard") {
                    menuInflater.inflate(MenuRes.mobile_dashboard, menu)
                } else {
                    menuInflater.inflate(MenuRes.web_custom_button, menu)
                    val actionView = menu.findItem(IdRes.menu_custom).actionView
                    val button = actionView?.findViewById<ColorGradButton>(IdRes.custom_menu_button)
                    button?.isEnabled = true
                    button?.setOnClickListener { v: View ->
                        if (ydWebImpl != null) {
                            // The button text is passed to the page as the clicked menu name.
                            ydWebImpl!!.onMenuClick(currentWebView!!, (v as ColorGradButton).text.toString())
                        }
                    }
                    button?.text = menuName
                }
                if (!isSystemWeb) {
                    val lp = RelativeLayout.LayoutParams(toolbarLayout?.layoutParams)
                    lp.setMargins(0, 0, 185, 0)
                    toolbarLayout?.layoutParams = lp
                }
            } else if (showMenu) {
                menuInflater.inflate(MenuRes.web_more, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * isYDRtcPage runs before the bridge is set to null, so the stored feature flag reflects the
     * last page. The pager is released first, so currentWebView is null for callbacks that arrive
     * late. Then every web view is destroyed and the file callbacks are dropped without an answer.
     */
    override fun onDestroy() {
        super.onDestroy()
        MessageNotifier.getInstance().stopTipRing()
        YDApiClient.modelManager.otherModel.setHasVideoConferenceFeature(isYDRtcPage())
        viewPager?.removeAllViews()
        viewPager = null
        val count = webViews!!.size
        for (i in 0 until count) {
            webViews!![i].removeAllViews()
            webViews!![i].destroy()
        }
        uploadUris = arrayOf()
        singleFilePathCallback = null
        filePathCallback = null
        webViews?.clear()
        webViews = null
        jsBridge = null
        ydWebImpl = null
        smsObserver?.unregister()
        if (!locationObserverStopped) {
            locationObserverStopped = true
            locationObserver?.stop()
        }
        StatusBarUtils.setStatusBarColorRes(this, ColorRes.status_bar)
        StatusBarUtils.setStatusBarMode(this, false)
    }

    /**
     * Home goes to the page's disappear or go-back handler, then to the upload confirmation,
     * otherwise finishes. When modifyMobile is set, it opens login instead, and the flag is always
     * cleared afterwards. Every branch returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            if (!BaseActivity.modifyMobile) {
                if (ydWebImpl != null && ydWebImpl!!.isMethodLoaded("webViewWillDisappear")) {
                    ydWebImpl?.onWebViewDisappear(currentWebView!!)
                } else if (ydWebImpl != null && ydWebImpl!!.isMethodLoaded("webViewWillGoBack")) {
                    ydWebImpl?.onWebViewGoBack(currentWebView!!)
                } else if (isMenuUploading) {
                    showHintConfirmDialog(
                        getString(R.string.mobile_menu_exit_hint), { buttonName: String ->
                            if (buttonName == getString(R.string.ok)) {
                                finish()
                            }
                        }, getString(R.string.ok), getString(R.string.cancel)
                    )
                } else {
                    (activityContext as WebActivity).finish()
                }
            } else {
                ActivityRouter.openLogin(this)
            }
            BaseActivity.modifyMobile = false
        } else if (itemId == IdRes.menu_more) {
            val list = ArrayList<MenuInfo>()
            // For online documents, only the first three configured buttons are considered, and
            // the one whose index equals btnType is skipped. For example, btnType 1 lists buttons
            // 0 and 2, after share when signed in.
            if (isOnLineDocWeb) {
                if (YDLoginModel.isAuthed()) {
                    list.add(MenuInfo(0, getString(R.string.share_title)))
                }
                val array = YDApiClient.modelManager.settingModel.onLineDocBtnCfgBtns
                if (array.size > 0) {
                    for (i in 0 until array.size) {
                        val btnConfig = array.getJSONObject(i)
                        var name = btnConfig.getString("btnName")
                        val key = LanguageUtil.getLanguageCode()
                        if (btnConfig.containsKey(key)) {
                            name = btnConfig.getString(key)
                        }
                        // the button matching the current page type is left out
                        if (i == 0) {
                            if (btnType == 0) {
                                continue
                            }
                            list.add(MenuInfo(0, name))
                        }
                        if (i == 1) {
                            if (btnType == 1) {
                                continue
                            }
                            list.add(MenuInfo(0, name))
                        }
                        if (i == 2 && btnType != 2) {
                            list.add(MenuInfo(0, name))
                        }
                    }
                }
            } else {
                if (YDLoginModel.isAuthed()) {
                    list.add(MenuInfo(0, getString(R.string.share_title)))
                }
                list.add(MenuInfo(0, getString(R.string.copy_url)))
                list.add(MenuInfo(0, getString(R.string.refresh)))
                list.add(MenuInfo(0, getString(R.string.open_with_browser)))
            }
            val activity = activityContext as WebActivity
            val listener = YDPopupOptionMenu.OptionMenuClickListener { pos -> onPopupMenuItemClick(list, pos) }
            val menu = YDPopupOptionMenu(activity, null, list, listener)
            optionMenu = menu
            if (!menu.isShowing()) {
                optionMenu?.showAsDropDown((activityContext as BaseActivity).toolbar)
            }
        } else if (itemId == IdRes.menu_session) {
            // The session id comes from the launch URL's sessId query parameter, not from the
            // current page.
            ActivityRouter.gotoSession(this, DisplayUtils.parseUrlParams(url).get("sessId") as String?)
        } else if (itemId == IdRes.menu_upload_doc) {
            // Menu upload and the create-document choices both end in page functions run through
            // invokeJavaScript.
            invokeJavaScript("javascript:onUploadDocument()")
        } else if (itemId == IdRes.menu_create_doc) {
            val list = ArrayList<MenuInfo>()
            list.add(MenuInfo(0, getString(R.string.doc_menu_word)))
            list.add(MenuInfo(0, getString(R.string.doc_menu_excel)))
            list.add(MenuInfo(0, getString(R.string.doc_menu_ppt)))
            val activity = activityContext as WebActivity
            val listener = YDPopupOptionMenu.OptionMenuClickListener { pos -> onDocMenuItemClick(list, pos) }
            val menu = YDPopupOptionMenu(activity, null, list, listener)
            optionMenu = menu
            if (!menu.isShowing()) {
                menu.showAsDropDown((activityContext as WebActivity).toolbar)
            }
        }
        return true
    }

    /**
     * The values are the platform's landscape (0), portrait (1) and unspecified (-1) orientation
     * constants.
     */
    override fun orientationLandscape() {
        requestedOrientation = 0
    }

    override fun orientationPortrait() {
        requestedOrientation = 1
    }

    override fun orientationUnspecified() {
        requestedOrientation = -1
    }

    /**
     * Clears the web cache first. Type 1 runs token replacement again, on the current URL when
     * back navigation is possible and otherwise on the launch URL. POST pages post the launch URL
     * and data again. Everything else reloads in place.
     */
    fun reload() {
        currentWebView?.clearCache(true)
        if (loadType == 1) {
            if (canGoBack()) {
                load(currentWebView?.url)
            } else {
                load(url)
            }
        } else {
            val postData = data
            if (postData != null) {
                loadUrlWithData(url, postData)
            } else {
                currentWebView?.reload()
            }
        }
    }

    /**
     * The argument is JSON whose "url" field is shared. The sheet's item tags 0 to 3 select link,
     * QR code, image or copy.
     */
    override fun share(url: String) {
        val shareUrl = JSON.parseObject(url).getString("url")
        val share = FileHelper(this)
        ((((QMUIBottomSheet.BottomGridSheetBuilder(this)
            .addItem(DrawableId.share_icon_link, getString(R.string.share_lunch), 0, 0)
            .addItem(DrawableId.share_icon_qrcode, getString(R.string.share_qrcode), 1, 0)
            .addItem(DrawableId.share_icon_image, getString(R.string.share_image), 2, 0)
            .setTitle(getString(R.string.share_qrcode_hint)) as QMUIBottomSheet.BottomGridSheetBuilder)
            .addItem(DrawableId.share_icon_copy, getString(R.string.copy_url), 3, 1)
            .setAddCancelBtn(true) as QMUIBottomSheet.BottomGridSheetBuilder)
            .setOnSheetItemClickListener { dialog, itemView ->
                dialog.dismiss()
                val tag = itemView.tag as Int
                when (tag) {
                    0 -> shareLink(share, shareUrl!!)
                    1 -> shareQrCode(share, shareUrl!!)
                    2 -> shareImage(share, shareUrl!!)
                    3 -> ensureShare(shareUrl!!)
                }
            }
            .setSkinManager(QMUISkinManager.defaultInstance(this))) as QMUIBottomSheet.BottomGridSheetBuilder)
            .build().show()
    }

    private fun ensureShare(url: String) {
    }

    /**
     * Shares the URL with the app logo as its thumbnail.
     */
    private fun shareImage(share: FileHelper, url: String) {
        val res = activityContext.resources
        val bmp = BitmapFactory.decodeResource(res, DrawableId.app_logo)
        share.shareWithThumb(getShareTitle(), url, FileHelper.SCENE_DEFAULT, bmp)
    }

    /**
     * Builds a 300 by 300 black-on-white QR code with the app logo and shares it. Encoding and
     * other errors are only logged.
     */
    private fun shareQrCode(share: FileHelper, url: String) {
        try {
            val res = activityContext.resources
            val logo = BitmapFactory.decodeResource(res, DrawableId.app_logo)
            val bitmap = OtherModelImpl.createQrcodeBitmap(url, 300, 300, Color.BLACK, Color.WHITE, logo)
            share.shareQrCode(getShareTitle(), url, 0, bitmap)
        } catch (e: WriterException) {
            Logger.error(e)
        } catch (e: Exception) {
            Logger.error(e)
        }
    }

    private fun shareLink(share: FileHelper, url: String) {
        share.shareLink(getShareTitle(), url, FileHelper.SCENE_DEFAULT, null)
    }

    /**
     * The share title is the app name followed by its suffix string.
     */
    private fun getShareTitle(): String {
        return getString(R.string.app_name) + getString(R.string.app_name_suffix)
    }

    override suspend fun bindInfoByCode(code: String): BindInfoByCodeResponse? {
        return bindInfoHelper.fetchBindInfoByCode(code) as BindInfoByCodeResponse?
    }

    /**
     * Code 17 makes permissionListener open the camera with a timestamped file name once
     * permission is granted.
     */
    override fun startCamera() {
        PermissionHelper.requestPermission(permissionListener, PermissionHelper.CAMERA, 17)
    }

    /**
     * The host dialog comes first. Agreement starts the permission flow with fromSetting false,
     * refusal sends a null location, and a null answer does nothing.
     */
    override fun observerLocation(detectMock: Boolean) {
        checkLocationForUser(object : TaskCallback<Boolean> {
            override fun onFinished(value: Boolean?) {
                if (value != null) {
                    if (value) {
                        observerLocation(false, detectMock)
                    } else {
                        ydWebImpl?.onLocationResult(currentWebView, null)
                    }
                }
            }
        })
    }

    /**
     * Requests location permission with code 8. When granted, it marks the observer as running and
     * starts BridgeListener, with WebActivityLocationCallback handling each result. Refusal or
     * permanent denial sends a null location to the page.
     */
    fun observerLocation(fromSetting: Boolean, detectMock: Boolean) {
        this.detectMock = detectMock
        if (locationPermissionListener == null) {
            locationPermissionListener = object : PermissionHelper.PermissionCallback() {
                override fun hostActivity(): BaseActivity {
                    return activityContext as BaseActivity
                }

                override fun onRefused(requestCode: Int) {
                    ydWebImpl?.onLocationResult(currentWebView, null)
                }

                override fun onPermanentlyDenied(
                    activity: BaseActivity,
                    requestCode: Int,
                    deniedPermissions: Array<String>
                ) {
                    ydWebImpl?.onLocationResult(currentWebView, null)
                }

                override fun onGranted(requestCode: Int, isFromSetting: Boolean) {
                    if (requestCode == 8) {
                        locationObserverStopped = false
                        locationObserver = BridgeListener
                        val asked = AtomicBoolean(false)
                        locationObserver?.requestLocation(
                            WebActivityLocationCallback(fromSetting, asked, this@WebActivity)::handleLocationResult,
                            locationObserverStopped, this@WebActivity.detectMock
                        )
                    }
                }
            }
        }
        PermissionHelper.requestPermissionIfNeeded(locationPermissionListener, PermissionHelper.LOCATION, 8, true)
    }

    /**
     * Camera permission uses code 3, and on grant the scanner opens with request code 2 and the
     * continuous flag. Refusal or permanent denial sends a null result to the page.
     */
    override fun scanQRCode(continuous: Boolean) {
        PermissionHelper.requestPermission(object :
            PermissionHelper.PermissionCallback() {
            override fun hostActivity(): BaseActivity {
                return activityContext as BaseActivity
            }

            override fun onRefused(requestCode: Int) {
                ydWebImpl?.onScanQRCodeResult(currentWebView, null)
            }

            override fun onPermanentlyDenied(
                activity: BaseActivity,
                requestCode: Int,
                deniedPermissions: Array<String>
            ) {
                super.onPermanentlyDenied(activity, requestCode, deniedPermissions)
                ydWebImpl?.onScanQRCodeResult(currentWebView, null)
            }

            override fun onGranted(requestCode: Int, isFromSetting: Boolean) {
                super.onGranted(requestCode, isFromSetting)
                if (requestCode == 3) {
                    ActivityRouter.gotoScanQRCode(activityContext as Activity, 2, continuous)
                }
            }
        }, PermissionHelper.CAMERA, 3)
    }

    /**
     * The name is stored under the current page URL, and the menu is rebuilt so the button
     * appears.
     */
    override fun setMenuName(menuName: String) {
        if (currentWebView != null) {
            val url = currentWebView!!.url
            if (url != null) {
                menuNameByUrl[url] = menuName
            }
        }
        invalidateOptionsMenu()
    }

    /**
     * Camera (code 3) and audio (code 5) are requested separately, and each outcome goes through
     * sendPermissionResult.
     */
    override fun requestMediaPermission() {
        PermissionHelper.requestPermissionIfNeeded(
            permissionListener, PermissionHelper.CAMERA, 3, true
        )
        PermissionHelper.requestPermissionIfNeeded(
            permissionListener, PermissionHelper.RECORD_AUDIO, 5, true
        )
    }

    override fun ydBackWebWindow() {
        goBack()
    }

    /**
     * The model receives the opposite of reduceQuality. The upload result is handed to the bridge
     * for whichever web view is current at that time.
     */
    override fun onUploadImage(path: String, reduceQuality: Boolean) {
        YDApiClient.modelManager.msgModel.uploadImageOnly(path, !reduceQuality) { result ->
            val webView = currentWebView
            if (webView != null) {
                ydWebImpl?.onUploadResult(webView, path, kotlin.Pair(result.first, result.second))
            }
        }
    }

    override fun ydClosewebWindow() {
        finish()
    }

    override fun ydShowToastSave(enable: Boolean) {
        NotificationCenter.post("kSessionAddTODOStateChanged")
    }

    override fun setDocShowClose(enable: Boolean) {
        if (enable) closeButton?.visibility = View.VISIBLE else closeButton?.visibility = View.GONE
    }

    override fun setDocgoBack() {
        backButton?.visibility = View.GONE
    }

    override fun setDocgoShowBack() {
        backButton?.visibility = View.VISIBLE
    }

    /**
     * Runs on the main thread. A color string that cannot be parsed is only logged. The text mode
     * is then applied to whichever activity is in front.
     */
    override fun setStatusBarColor(color: String, colorTextBlack: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                try {
                    StatusBarUtils.setStatusBarColor(this@WebActivity.window, Color.parseColor(color), colorTextBlack)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: StringIndexOutOfBoundsException) {
                    e.printStackTrace()
                }
                StatusBarUtils.setStatusBarMode(SdkBootstrap.getCurrentActivity(), colorTextBlack)
            }
        })
    }

    /**
     * Asserts non-null, so this throws when there is no current web view, for example after
     * onDestroy.
     */
    override fun getActivityCurrentWebView(): YDWebView {
        return currentWebView!!
    }

    /**
     * Full screen hides the custom toolbar. quitFullScreen clears the flags again and shows the
     * toolbar.
     */
    fun setFullScreen() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideToolbarLayout()
    }

    fun quitFullScreen() {
        val attr = window.attributes
        attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
        window.attributes = attr
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        showToolbarLayout()
    }

    override fun initSecondaryIfOvermuch() {
    }

    /**
     * Also tracks a full-screen custom view, such as page video. Back navigation checks for it
     * first.
     */
    inner class YDWebChromeClient : WebChromeClient() {
        private var mCallback: IX5WebChromeClient.CustomViewCallback? = null
        private var mCustomView: View? = null

        fun isShowingCustomView(): Boolean {
            return mCustomView != null
        }

        /**
         * When multi is true, the record-video and select-video actions are left out. Cancel, and
         * the "/out_side" value sent when the dialog is touched outside, both answer the pending
         * callback with an empty array. Mode 1 allows up to 9 picks, and any other mode allows 1.
         */
        fun showFileChooserDialog(multi: Boolean, mode: Int) {
            Logger.debug("onShowFileChooser: fileChooser mode is $mode")
            val actions = ArrayList<String>()
            actions.add(getString(R.string.take_photo_only))
            if (!multi) actions.add(getString(R.string.record_video))
            actions.add(getString(R.string.select_image))
            if (!multi) actions.add(getString(R.string.select_video))
            val chooserDialog = ListDialog(activityContext, actions)
            chooserDialog.setTitleText(getString(R.string.file_chooser_prompt)).setPositiveText(getString(R.string.cancel))
                .setCancelable(false)
            chooserDialog.setItemClickListener { text: String ->
                if (text == getString(R.string.cancel)) {
                    uploadUris = arrayOf()
                    notifyFileChooserResult()
                    return@setItemClickListener
                }
                // dialog dismissed by touching outside
                if (text == "/out_side") {
                    uploadUris = arrayOf()
                    notifyFileChooserResult()
                    return@setItemClickListener
                }
                chooserDialog.dismiss()
                // mode 1 allows picking several files
                val maxCount = if (mode != 1) 1 else 9
                if (getString(R.string.select_image) == text) {
                    ActivityRouter.gotoAlbum(activityContext, false, maxCount, !multi, AT_ALBUM)
                } else if (getString(R.string.select_video) == text) {
                    ActivityRouter.gotoFileSelect(activityContext, maxCount, AT_FILE)
                } else {
                    // The camera (code 3) and video recording (code 7) permissions go through
                    // WebActivityImagePickerTask. Its result answers the pending callback.
                    if (getString(R.string.take_photo_only) == text || getString(R.string.record_video) == text) {
                        val callback = WebActivityImagePickerTask(this@WebActivity)
                        if (getString(R.string.take_photo_only) == text) {
                            PermissionHelper.requestPermission(callback, PermissionHelper.CAMERA, 3)
                        } else if (getString(R.string.record_video) == text) {
                            PermissionHelper.requestPermission(callback, PermissionHelper.VIDEO_RECORD, 7)
                        }
                    }
                }
            }
            chooserDialog.show()
        }

        override fun onReceivedIcon(webView: WebView, icon: Bitmap) {
        }

        override fun onJsAlert(webView: WebView, url: String, message: String, result: JsResult): Boolean {
            showJsDialog(0, url, message, result)
            return true
        }

        /**
         * A beforeunload prompt is shown like a confirm dialog with OK and cancel.
         */
        override fun onJsBeforeUnload(webView: WebView, url: String, message: String, result: JsResult): Boolean {
            return onJsConfirm(webView, url, message, result)
        }

        override fun onJsConfirm(webView: WebView, url: String, message: String, result: JsResult): Boolean {
            showJsDialog(1, url, message, result)
            return true
        }

        override fun onReceivedTitle(webView: WebView, title: String) {
            updateTitle(title)
        }

        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            setProgressbar(newProgress)
        }

        /**
         * Finds the closing web view in the stack by identity, removes it and updates the pager,
         * then destroys it even when it was not in the stack.
         */
        override fun onCloseWindow(window: WebView) {
            val views = webViews
            if (views != null) {
                for (i in views.indices) {
                    val webView = views[i]
                    if (webView === window) {
                        views.removeAt(i)
                        pagerAdapter?.notifyDataSetChanged()
                        break
                    }
                }
            }
            window.removeAllViews()
            window.destroy()
        }

        /**
         * The prompt dialog starts with the page's default value, and
         * WebActivityPromptDialogListener answers the JsPromptResult.
         */
        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            ConfirmDialog(activityContext).setTitleText("")
                .setClickListener(WebActivityPromptDialogListener(result)).showWithText(defaultValue)
            return true
        }

        /**
         * A new window also ends reminder mode. The new web view is pushed onto the stack and
         * shown, and the transport hands it to the engine, which loads the popup there.
         */
        override fun onCreateWindow(
            webView: WebView, isDialog: Boolean, isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            if (mode == MODE_CONFERENCE_REMINDER) {
                mode = MODE_NORMAL
                MessageNotifier.getInstance().stopTipRing()
            }
            val newWebView = createWebView()
            webViews?.add(newWebView)
            pagerAdapter?.notifyDataSetChanged()
            viewPager?.setCurrentItem(webViews?.lastIndex ?: 0, true)
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.setWebView(newWebView)
            resultMsg.sendToTarget()
            return true
        }

        /**
         * Shows the app's own host dialog for location, and WebActivityGeoPermissionCallback gets
         * the user's answer for the origin.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissionsCallback) {
            checkLocationForUser(WebActivityGeoPermissionCallback(callback, origin, this@WebActivity))
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // The request counts as an image request when any accept type starts with "image/".
            // That flag goes to the dialog as its multi argument, which leaves out the video
            // actions.
            val mode = fileChooserParams.mode
            val contentTypes = fileChooserParams.acceptTypes!!
            var imageRequest = false
            for (contentType in contentTypes) {
                if (contentType != null && contentType.startsWith("image/")) {
                    imageRequest = true
                    break
                }
            }
            @Suppress("UNCHECKED_CAST")
            this@WebActivity.filePathCallback = filePathCallback as ValueCallback<Array<Uri?>>
            showFileChooserDialog(imageRequest, mode)
            return true
        }

        /**
         * Single-file form. It always passes mode 1 to the dialog, and the image check uses the
         * one accept type.
         */
        override fun openFileChooser(
            uploadFile: ValueCallback<Uri>, acceptType: String, capture: String
        ) {
            @Suppress("UNCHECKED_CAST")
            this@WebActivity.singleFilePathCallback = uploadFile as ValueCallback<Uri?>
            showFileChooserDialog(acceptType.startsWith("image/"), 1)
        }

        /**
         * Tells the engine the view is gone, removes it from the full-screen container and leaves
         * full screen. It does nothing when no custom view is showing.
         */
        override fun onHideCustomView() {
            if (mCustomView != null) {
                if (mCallback != null) {
                    mCallback!!.onCustomViewHidden()
                    mCallback = null
                }
                val full = findViewById<FrameLayout>(IdRes.fullscreen_container)
                full.removeView(mCustomView)
                full.visibility = View.GONE
                mCustomView = null
                quitFullScreen()
            }
        }

        /**
         * If a callback from an earlier custom view is still held, that one is hidden and the new
         * view is not shown. Otherwise the view fills the full-screen container.
         */
        override fun onShowCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback) {
            if (mCallback != null) {
                mCallback!!.onCustomViewHidden()
                mCallback = null
                return
            }
            setFullScreen()
            val full = findViewById<FrameLayout>(IdRes.fullscreen_container)
            full.addView(view)
            full.visibility = View.VISIBLE
            mCustomView = view
            mCallback = callback
        }

        override fun onRequestFocus(webView: WebView) {
            DisplayUtils.requestViewFocus(webView)
        }
    }

    override fun enableGoBack(enable: Boolean) {
    }

    companion object {
        const val DefaultSvrType = 0
        const val GroupZoneSvrType = 1
        /**
         * Equal to DefaultSvrType. uploadFile treats every type other than GroupZoneSvrType as a
         * net disk upload.
         */
        const val NetDiskSvrType = DefaultSvrType
        const val MODE_NORMAL = 0
        const val MODE_CONFERENCE_REMINDER = 1
        const val TYPE_URL_WITH_DATA = 2
        const val NOTIFICATION_STOP_RING_AND_CLOSE = "NOTIFICATION_STOP_RING_AND_CLOSE"

        @JvmField
        var chatMsgInfo: ChatMsgInfo? = null

        @JvmField
        var isMenuUploading = false
        /**
         * Request codes passed to started activities and matched in onActivityResult.
         */
        const val AT_FILE = 1
        const val AT_ALBUM = 2
        const val AT_SHARE = 3
        const val AT_CAMERA = 4
        const val AT_VIDEO = 5
        const val AT_READ = 6
        const val AT_IMPL_ALBUM = 7

        const val AT_SYSTEM_LOCATION = 8
        const val AT_FILE_OPEN = 9
        const val AT_NETDISK_FILE = 16
        const val AT_NETDISK_ALBUM = 17
        const val AT_NETDISK_CAMERA = 18
        const val AT_NETDISK_VIDEO = 19
        const val AT_NETDISK_READ = 20
        const val AT_NETDISK_SHARE = 21
        const val AT_ONLINEDOC_INVITE = 22
        const val AT_DOCUMENT_MANAGE_REQUEST = 23
        const val AT_ONLINEDOC_FORWARD = 24

        const val AT_ONLINEDOC_MANAGE_FORWARD = 25
    }
}
