/*
 * Connects a web page to the native app. The page calls @JavascriptInterface methods, passing JSON
 * strings or primitives. The class answers by loading javascript: URLs that call named page
 * functions on a WebView. Host code calls the result methods (onXxxResult, onMenuClick and the
 * like) with the activity's current WebView, and each one serializes its data with fastjson. Work
 * that touches host UI is mostly posted to the main executor, though a few calls act directly on
 * the host context. Some state carries over from one call to the next. The locating and scanning
 * flags block repeat requests until the matching result method clears them. svrType, bucketId and
 * docName are stored by one page call and read later through getters. The set of page-declared
 * function names fills in through onLoaded.
 */
package app.jsbridge

import android.content.Context
import android.graphics.Bitmap
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.activity.SdkBootstrap
import app.chat.view.AppNavigator
import app.chat.view.PermissionHelper
import app.location.BridgeListener
import notification.MessageNotifier
import im.xinda.youdu.R.string as StringRes
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tencent.smtt.sdk.WebView
import im.xinda.youdu.sdk.datastructure.tables.Attachment
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.AppInfo
import im.xinda.youdu.sdk.item.LocationInfo
import im.xinda.youdu.sdk.item.SmsInfo
import im.xinda.youdu.sdk.item.UIFileInfo
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.AttachmentDownloader
import im.xinda.youdu.sdk.model.HttpRequester
import im.xinda.youdu.sdk.presenter.ImagePresenter
import im.xinda.youdu.sdk.segment.MsgSegmentBase
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.sdk.utils.OperationManager.OperationDispatcher
import im.xinda.youdu.sdk.utils.ResourceUtils as ResUtils
import im.xinda.youdu.ui.activities.BaseActivity
import im.xinda.youdu.ui.activities.ChatActivity
import im.xinda.youdu.ui.activities.WebActivity
import im.xinda.youdu.ui.dialog.ListDialog
import im.xinda.youdu.ui.web.InteractWebImplCall
import im.xinda.youdu.ui.web.YDWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The page-facing methods lean on webImpl for the Context, the current WebView and host actions.
 * lifecycleOwner is used only to scope the coroutine in ssoCodeSign, so that call's reply is tied
 * to the owner's lifecycle.
 */
class InteractWebBridge(
    val webImpl: InteractWebImplCall,
    private val lifecycleOwner: LifecycleOwner,
) {
    /**
     * Set to true by either startLocation overload and cleared only in onLocationResult. While it
     * is true, further startLocation calls return at once, so there is one location request at a
     * time.
     */
    private var locating = false

    /**
     * Set by scanQRCodeByYD and cleared only by onScanQRCodeResult. If no result is ever
     * delivered, every later scan request is ignored.
     */
    private var scanning = false

    /**
     * Overwritten by both startUploadFile and startDownloadFile from the "svrType" key, and 0 when
     * the key is absent. In startDownloadFile, the value 1 selects the session-space content type
     * and any other value selects the net-disk type.
     */
    var svrType = 0
        private set

    /**
     * Written by startDownloadFile from "optType"; getIntValue yields 0 when the key is missing.
     */
    private var optType = 0

    /**
     * Set by onForwardDocumentMobileStart and onInvite, so the most recent of those calls decides
     * what getDocNameText returns.
     */
    private var docName: String? = null

    /**
     * Taken from the page in startUploadFile, or "" when the key is missing, before the upload
     * chooser dialog is shown.
     */
    var bucketId = ""
        private set

    /**
     * Names the page reported through onLoaded with type "function". Because it is a set,
     * reporting the same name twice stores it once.
     */
    private val loadedMethods = HashSet<String>()

    /**
     * Kotlin's nullable toString turns an unset docName into the text "null", so callers never get
     * a null back.
     */
    fun getDocNameText(): String {
        return docName.toString()
    }

    /**
     * 获取文件状态
     */
    @JavascriptInterface
    fun getFileState(callbackInfo: String?) {
        // Input is {"fileId":[{"FileId":..,"Name":..},..]}. A null result from parseObject ends
        // the call before any request is made.
        val data = JSON.parseObject(callbackInfo) ?: return
        val jsonFiles = data.getJSONArray("fileId")
        val files = ArrayList<android.util.Pair<String, String>>()
        for (i in 0 until jsonFiles.size) {
            val mid = jsonFiles.getJSONObject(i)
            val fileId = mid.getString("FileId")
            val name = mid.getString("Name")
            // Pairs keep the page's order, and the attachment model receives them as (fileId,
            // name).
            files.add(android.util.Pair(fileId, name))
        }
        // The callback turns the returned attachments into JSON and pushes it to the activity's
        // current WebView, not to whichever view made the call.
        YDApiClient.getModelManager().getAttachmentModel()
            .requestFilesWithName(files) { onGetFileStateResult(webImpl.getActivityCurrentWebView(), buildFileStatesJson(it)) }
    }

    /**
     * Example: an attachment with id "a1", name "x.doc" that exists locally becomes
     * {"fileState":[{"fileId":"a1","state":1,"fileName":"x.doc"}]}. state is 1 only when isExist
     * is true and 0 otherwise.
     */
    private fun buildFileStatesJson(datas: List<Attachment>): String {
        val jsonObject = JSONObject()
        val array = JSONArray()
        datas.forEach {
            val obj = JSONObject()
            obj.put("fileId", it.getFileId())
            obj.put("state", if (it.isExist) 1 else 0)
            obj.put("fileName", it.getName())
            array.add(obj)
        }
        jsonObject.put("fileState", array)
        return jsonObject.toJSONString()
    }

    fun onGetFileStateResult(webView: WebView, json: String?) {
        // JSON.toJSONString on a String yields a quoted, escaped JS string literal, so the page
        // receives JSON text that it must parse itself. A null json becomes the string 'null', not
        // the JS null value.
        webView.loadUrl("javascript:onGetFileStateResult(${if (json != null) JSON.toJSONString(json) else "'null'"})")
    }

    /**
     * 打开文件
     */
    @JavascriptInterface
    fun openFile(callbackInfo: String?) {
        val data = JSON.parseObject(callbackInfo) ?: return
        // Missing keys fall back: name becomes "" and size becomes 0 through getIntValue. The
        // server type is set only when "type" is present, leaving UIFileInfo's own default
        // otherwise.
        val fileInfo = UIFileInfo().apply {
            setId(data.getString("fileId"))
            setQiniuFile(false)
            setName(data.getString("fileName") ?: "")
            setSize(data.getIntValue("fileSize"))
            if (data.containsKey("type")) {
                setSvrType(data.getIntValue("type"))
            }
        }
        AppNavigator.openFile(webImpl.getContext(), fileInfo, null, 0L, 9)
    }

    /**
     * Builds {"fileId":..,"fileName":..} and hands it to the page as an escaped string literal, so
     * the page receives text, not an object. callbackInfo is what fills the fileName field.
     */
    fun onOpenFileResult(webView: WebView, fileId: String?, callbackInfo: String?) {
        val jsonObj = JSONObject()
        jsonObj.put("fileId", fileId)
        jsonObj.put("fileName", callbackInfo)
        webView.loadUrl("javascript:onOpenFileResult(${JSON.toJSONString(jsonObj.toJSONString())})")
    }

    /**
     * 上传文件
     */
    @JavascriptInterface
    fun startUploadFile(callbackInfo: String?) {
        val data = JSON.parseObject(callbackInfo) ?: return
        // Both values are stored before the dialog appears, so they stay readable through the
        // getters after the user picks an upload source.
        svrType = data.getIntValue("svrType")
        bucketId = data.getString("bucketId") ?: ""
        // The list order is the order shown in the dialog. The click listener identifies the
        // choice by comparing the clicked text with these same string resources, so a label change
        // in resources keeps the two in step.
        val list = ArrayList<String>().apply {
            add(ResUtils.getString(StringRes.takePhoto))
            add(ResUtils.getString(StringRes.chooseImage))
            add(ResUtils.getString(StringRes.netdiskFile))
            add(ResUtils.getString(StringRes.localFile))
        }
        val uploadTypeDialog = ListDialog(webImpl.getContext(), list)
        uploadTypeDialog.setTitleText(ResUtils.getString(StringRes.uploadTitle))
            .setPositiveText(ResUtils.getString(StringRes.cancel)).setCancelable(false)

        // The listener receives the clicked text. A value equal to the cancel label, or the
        // literal "/out_side", returns before dismiss() and starts nothing.
        uploadTypeDialog.setItemClickListener { type ->
            if (type == ResUtils.getString(StringRes.cancel)) {
                return@setItemClickListener
            }
            if (type == "/out_side") {
                return@setItemClickListener
            }
            // The dialog is dismissed before any chooser or permission request is started.
            uploadTypeDialog.dismiss()
            when (type) {
                ResUtils.getString(StringRes.netdiskFile) -> {
                    AppNavigator.openNetdiskChooser(webImpl.getContext(), false, 1, false, WebActivity.AT_NETDISK_ALBUM)
                }
                ResUtils.getString(StringRes.localFile) -> {
                    AppNavigator.openSystemFileChooser(webImpl.getContext(), 9, WebActivity.AT_NETDISK_FILE)
                }

                // Both photo routes share one UploadChooserCallback. The request code passed here
                // (3 for camera, 7 for storage) comes back as the action in onChooserAction, which
                // then picks the camera or the image chooser.
                ResUtils.getString(StringRes.takePhoto), ResUtils.getString(StringRes.chooseImage) -> {
                    val callback = UploadChooserCallback(this)
                    when (type) {
                        ResUtils.getString(StringRes.takePhoto) -> {
                            PermissionHelper.requestPermissions(
                                callback,
                                PermissionHelper.CAMERA_PERMISSIONS,
                                3
                            )
                        }

                        ResUtils.getString(StringRes.chooseImage) -> {
                            PermissionHelper.requestPermissions(
                                callback,
                                PermissionHelper.STORAGE_PERMISSIONS,
                                7
                            )
                        }
                    }
                }
            }
        }
        uploadTypeDialog.show()
    }

    /**
     * path goes in as an escaped literal and the number is truncated with toInt. pair.first is
     * placed inside single quotes as given. Example: ("g1", 2.7) with path p gives
     * onYDUploadResult("p", 2, 'g1').
     */
    fun onUploadResult(webView: WebView, path: String, pair: Pair<String, Number>) {
        webView.loadUrl(
            "javascript:onYDUploadResult(${JSON.toJSONString(path)}, ${pair.second.toInt()}, '${pair.first}')"
        )
        Logger.info("onUploadResult:${pair.second.toInt()}")
    }

    /**
     * 取消下载文件
     */
    @JavascriptInterface
    fun cancelDownloadFile(callbackInfo: String?) {
        val data = JSON.parseObject(callbackInfo) ?: return
        val fileId = data.getString("fileId")
        // The page's fileId string is the only key handed to cancelRequest.
        HttpRequester.cancelRequest(fileId)
    }

    /**
     * 下载文件
     */
    @JavascriptInterface
    fun startDownloadFile(callbackInfo: String?) {
        val data = JSON.parseObject(callbackInfo) ?: return
        // Each call overwrites svrType and optType, so the last download request decides the
        // content type for all files in its list.
        svrType = data.getIntValue("svrType")
        optType = data.getIntValue("optType")
        val jsonFiles = data.getJSONArray("fileInfoList")
        // Each entry in fileInfoList starts its own download. Completion reaches the page only
        // when host code calls onDownloadFileResult.
        for (i in 0 until jsonFiles.size) {
            val mid = jsonFiles.getJSONObject(i)
            val fileGuid = mid.getString("fileGuid")
            val fileName = mid.getString("fileName")
            AttachmentDownloader.downloadFile(
                fileGuid, fileName,
                false,
                if (svrType == 1) MsgSegmentBase.ContentType.SESSION_SPACE_FILE else MsgSegmentBase.ContentType.NET_DISK_FILE,
                null, 0L
            )
        }
    }

    fun onDownloadFileResult(webView: WebView, json: String?) {
        // Uses the same encoding as onGetFileStateResult: an escaped string literal, or 'null'
        // when json is null.
        webView.loadUrl("javascript:onDownloadFileResult(${if (json != null) JSON.toJSONString(json) else "'null'"})")
    }

    /**
     * 取消上传文件
     */
    @JavascriptInterface
    fun cancelUploadFile(callbackInfo: String?) {
        val data = JSON.parseObject(callbackInfo) ?: return
        val clientGuid = data.getString("clientGuid")
        //获取clientGuid后停止后台上传任务
        OperationDispatcher.cancelNamedTask(clientGuid)
    }

    /**
     * 获取当前用户的Token
     */
    @JavascriptInterface
    fun getYdToken() {
        // The token is read on the calling thread and delivered on the main executor. A null token
        // becomes "", so the page always gets a string.
        val token = YDApiClient.getModelManager().getOtherModel().identifyToken ?: ""
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                onGetYdTokenResult(webImpl.getActivityCurrentWebView(), token)
            }
        })
    }

    //获取token后的回调
    fun onGetYdTokenResult(webView: WebView, token: String) {
        Logger.debug("onGetYdToken")
        val jsonObj = JSONObject()
        jsonObj["token"] = token
        // The token is wrapped as {"token":..} and placed inside single quotes, so the page
        // receives JSON text rather than an object.
        webView.loadUrl("javascript:onGetYdToken('" + jsonObj.toJSONString() + "')")
    }


    /**
     * enableHomeByYD and the three enable* methods after it only forward the flag to webImpl on
     * the main executor.
     */
    @JavascriptInterface
    fun enableHomeByYD(enable: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.enableHome(enable)
            }
        })
    }

    @JavascriptInterface
    fun enableMenuByYD(enable: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.enableMenu(enable)
            }
        })
    }

    @JavascriptInterface
    fun enableToolbarByYD(enable: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.enableToolbar(enable)
            }
        })
    }

    @JavascriptInterface
    fun enableGoBackByYD(enable: Boolean) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.enableGoBack(enable)
            }
        })
    }

    /**
     * This overload ignores model and runs the no-argument getWiFiBSSID.
     */
    @JavascriptInterface
    fun getWiFiBSSID(model: String) {
        getWiFiBSSID()
    }

    /**
     * The page receives the content later through onGetTodoContentResult, when host code calls it.
     */
    @JavascriptInterface
    fun getYdTodoContent() {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.getYdTodoContent()
            }
        })
    }

    /**
     * The dialog methods below cast the context to BaseActivity and run on the calling thread, not
     * through the main executor.
     */
    @JavascriptInterface
    fun showAlertDialog(content: String) {
        (webImpl.getContext() as BaseActivity).showAlertDialog(content)
    }

    @JavascriptInterface
    fun showConfirmDialog(content: String) {
        (webImpl.getContext() as BaseActivity).showConfirmDialog(content, null)
    }

    @JavascriptInterface
    fun prompt(message: String) {
        (webImpl.getContext() as BaseActivity).showHintConfirmDialog(message, null)
    }

    @JavascriptInterface
    fun getDevId() {
        // The call is forwarded straight to webImpl, which handles returning any result.
        webImpl.getDevId()
    }

    /**
     * 关闭网页窗口
     */
    @JavascriptInterface
    fun ydCloseWebWindow() {
        // Closing goes through webImpl on the main executor. closeWindow, by contrast, finishes
        // the activity directly.
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.ydClosewebWindow()
            }
        })
    }

    /**
     * 关闭网页，点击的是返回键
     */
    @JavascriptInterface
    fun ydClickWebBack() {
        // This is the back-key path, routed to webImpl.ydBackWebWindow rather than to a plain
        // close.
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.ydBackWebWindow()
            }
        })
    }

    /**
     * Finishes the host activity on the calling thread without going through webImpl.
     */
    @JavascriptInterface
    fun closeWindow() {
        (webImpl.getContext() as BaseActivity).finish()
    }
    /**
     * 设置文档库显示返回按钮
     */
    @JavascriptInterface
    fun setDocumentLibraryShowBack() {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.setDocgoShowBack()
            }
        })
    }
    /**
     * 设置文档库隐藏返回按钮
     */
    @JavascriptInterface
    fun setDocumentLibraryHideBack() {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.setDocgoBack()
            }
        })
    }

    /**
     * Only the exact string "on" gives true. Any other value, including "ON" or "", gives false.
     */
    @JavascriptInterface
    fun setDocumentLibraryShowClose(isClose: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                if ("on" == isClose) {
                    webImpl.setDocShowClose(true)
                } else {
                    webImpl.setDocShowClose(false)
                }
            }
        })
    }
    /**
     * 设置菜单名称
     *
     * @param menuName
     */
    @JavascriptInterface
    fun setMenuName(menuName: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.setMenuName(menuName)
            }
        })
    }

    /**
     * Uses the same "on" test as setDocumentLibraryShowClose, so only exactly "on" counts as
     * success.
     */
    @JavascriptInterface
    fun ydShowToastSave(isSuccess: String) {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                if ("on" == isSuccess) {
                    webImpl.ydShowToastSave(true)
                } else {
                    webImpl.ydShowToastSave(false)
                }
            }
        })
    }
    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    fun setStatusBarColor(color: String,isFont:Boolean){
        // Runs on the calling thread, unlike most setters here, which post to the main executor.
        webImpl.setStatusBarColor(color,isFont)
    }

    /**
     * 分享页面
     * @param url
     */
    @JavascriptInterface
    fun share(url: String) {
        webImpl.share(url)
    }

    /**
     * 通过code绑定，并把结果码回调给网页
     * @param code
     */
    @JavascriptInterface
    fun ssoCodeSign(code: String) {
        // The coroutine runs on Main within the owner's lifecycle scope. If that scope is
        // cancelled first, the page's verifySsoCode is never called.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Defaults to 1. It stays 1 when bindInfoByCode throws or when the response, its
            // status or its code is null, so the page always gets a number.
            var sts = 1
            try {
                val resp = webImpl.bindInfoByCode(code)
                sts = resp?.status?.code ?: 1
            } catch (e: Exception) {
                // Cancellation is rethrown so that a cancelled lifecycle scope stops the coroutine
                // instead of going on to call the page.
                if (e is CancellationException) throw e
            }
            webImpl.getActivityCurrentWebView().loadUrl("javaScript:verifySsoCode($sts)")
        }
    }

    fun onAlbumSelected(webView: WebView, msg: String?) {
        // Uses the same convention as the other string results: an escaped literal, or 'null'.
        // Only the length is logged, not the content.
        webView.loadUrl("javascript:onYDAlbumSelected(${if (msg != null) JSON.toJSONString(msg) else "'null'"})")
        Logger.info("onAlbumSelected:${msg?.length}")
    }

    /**
     * 网页上传图片
     */
    @JavascriptInterface
    fun uploadImageByYD(imgs: String?, isCompressed: Boolean) {
        Logger.info("uploadImageByYD:${isCompressed}")
        // A null or empty string returns here, which is why the later imgs!! cannot fail.
        if (StringUtils.isEmptyOrNull(imgs)) {
            return
        }
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.onUploadImage(imgs!!, isCompressed)
            }
        })
    }

    /**
     * 扫一扫
     */
    @JavascriptInterface
    fun scanQRCodeByYD(isScanAlbum: Boolean) {
        Logger.info("scanQRCode:${isScanAlbum},${scanning}")
        // While a scan is already pending, further requests are dropped without any reply to the
        // page.
        if (scanning == true) {
            return
        }
        scanning = true
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.scanQRCode(isScanAlbum)
            }
        })
    }

    /**
     * 启动相机
     */
    @JavascriptInterface
    fun startCamera() {
        webImpl.startCamera()
    }

    fun onScanQRCodeResult(view: WebView?, data: String?) {
        // The flag is cleared before the null-view check, so a lost WebView still lets the next
        // scan start.
        scanning = false
        if (view == null) {
            return
        }
        // For example, data "abc" gives onScanQRCodeResult(true, "abc"), and null gives
        // onScanQRCodeResult(false, 'null').
        val messageState = data != null
        // 扫描内容以转义后的JS字符串字面量传入
        val content = if (data != null) JSON.toJSONString(data) else "'null'"
        view.loadUrl("javascript:onScanQRCodeResult($messageState, $content)")
        Logger.info("onScanQRCodeResult:$messageState")
    }

    /**
     * 调用网页启动定位的方法
     */
    @JavascriptInterface
    fun startLocation() {
        Logger.info("startLocation:${locating}")
        if (locating == true) {
            return
        }
        locating = true
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.observerLocation(false)
            }
        })
    }

    /**
     * 绑手机弹窗确认
     */
    @JavascriptInterface
    fun sendMobileBindState(state: String) {
        // Only {"state":0} causes an effect. It then sets the mobile state to 1 and posts
        // kWebImpNotification carrying the code. Any other value, or a missing state, just logs.
        val json = JSON.parseObject(state)
        val code = json.getInteger("state")
        Logger.info("binding mobile state is $state")
        if (code != null && code.toInt() == 0) {
            YDApiClient.getModelManager().getSettingModel().onMobileStateChange(1)
            Logger.info("bind mobile state is  $state")
            NotificationCenter.post("kWebImpNotification", code)
        }
    }

    /**
     * 请求媒体权限
     */
    @JavascriptInterface
    fun requestMediaPermission() {
        webImpl.requestMediaPermission()
    }

    fun onLocationResult(view: WebView?, data: LocationInfo?) {
        Logger.info("location:end")
        // A BridgeListener reset is scheduled 10000 ms later, but only when a location request was
        // actually pending.
        if (locating) {
            TaskManager.getMainExecutor().postDelayed(object : Task() {
                override fun run() {
                    BridgeListener.reset()
                }
            }, 10000);
        }
        // The flag is cleared before the view check, so a missing WebView does not block later
        // startLocation calls.
        locating = false
        if (view == null) {
            return
        }
        // A null data value yields an object holding only the Fail type value and a "定位失败"
        // typeName. Otherwise the LocationInfo's own JSON is sent.
        val jsonObj = data?.toJsonObject() ?: JSONObject()
        if (data == null) {
            jsonObj.put("type", LocationInfo.Type.Fail.value)
            jsonObj.put("typeName", "定位失败")
        }
        // The JSON is placed into the call as an object literal, so the page receives an object,
        // not a string.
        view.loadUrl("javascript:onLocationChanged(${jsonObj.toJSONString()})")
        Logger.info("onLocationResult:${jsonObj["typeName"]}")
        Logger.info("longitude is ${data?.longitude} ,latitude is ${data?.latitude}")
    }

    /**
     * 获取WiFi的BSSID
     */
    @JavascriptInterface
    fun getWiFiBSSID() {
        // The WifiManager is obtained from the application context on the calling thread, and all
        // state reads happen later on the main executor.
        val wifiManager =
            webImpl.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                // When Wi-Fi is disabled, the page receives empty bssid and ssid strings.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                    Logger.info("getWiFiBSSID wifi disable")
                    onGetWiFiBssidResult(webImpl.getActivityCurrentWebView(), "", "")
                    return
                }

                val wifiInfo: WifiInfo? = wifiManager.getConnectionInfo()
                if (wifiInfo != null) {
                    val bssid = wifiInfo.getBSSID() ?: ""
                    var ssid = ""
                    if (wifiInfo.getSSID() != null) {
                        // Android reports a UTF-8 SSID wrapped in double quotes, so the quotes are
                        // stripped; for example "\"Office\"" becomes Office. A null BSSID becomes
                        // "".
                        ssid = wifiInfo.getSSID().replace("\"", "")
                    }
                    onGetWiFiBssidResult(webImpl.getActivityCurrentWebView(), bssid, ssid)
                    Logger.info("getWiFiBSSID success")
                } else {
                    onGetWiFiBssidResult(webImpl.getActivityCurrentWebView(), "", "")
                    Logger.info("getWiFiBSSID wifi no connection")
                }

            }
        })
    }

    /**
     * Sends {"wifiInfo":{"bssid":..,"ssid":..}} as an escaped string literal. Every branch of
     * getWiFiBSSID ends here, so the page gets exactly one reply per request.
     */
    fun onGetWiFiBssidResult(webView: WebView, bssid: String, ssid: String) {
        Logger.debug("onGetWiFiBSSID,bssid: $bssid, ssid: $ssid")
        val jsonObject = JSONObject()
        val wifiJson = JSONObject()
        wifiJson.put("bssid", bssid)
        wifiJson.put("ssid", ssid)
        jsonObject["wifiInfo"] = wifiJson
        // JSON文本以转义后的JS字符串字面量传入
        webView.loadUrl("javascript:onGetWiFiBSSID(" + JSON.toJSONString(jsonObject.toJSONString()) + ")")
    }

    //选择联系人结果
    fun onUserChooserResult(webView: WebView, list: List<Pair<Long, List<Pair<String, Any?>>>>) {
        // Inserts the JSON array as a literal, so the page receives an array of user objects.
        webView.loadUrl("javascript:onUserChooserResult(${buildUserChooserJson(list)})")
    }

    /**
     * Each user becomes an object with its gid plus every key/value pair. "gender" must hold a
     * String that parses as an Int. For example, (5, [("name","A"),("gender","1")]) gives
     * {"gid":5,"name":"A","gender":1}.
     */
    private fun buildUserChooserJson(users: List<Pair<Long, List<Pair<String, Any?>>>>): String {
        val jsonGroups = JSONArray()
        for (user in users) {
            val jsonUser = JSONObject()
            jsonUser["gid"] = user.first
            for (value in user.second) {
                if (value.first == "gender") {
                    jsonUser[value.first] = (value.second as String).toInt()
                } else {
                    jsonUser[value.first] = value.second
                }
            }
            jsonGroups.add(jsonUser)
        }
        return jsonGroups.toJSONString()
    }

    fun onDeptChooserResult(webView: YDWebView, list: List<Pair<Long, String?>>) {
        // The page receives an array literal of single-key department objects.
        webView.loadUrl("javascript:onDeptChooserResult(" + buildDeptChooserJson(list) + ")")
    }

    /**
     * Each department becomes a one-key object keyed by its id as text. For example, (12, "Sales")
     * gives [{"12":"Sales"}].
     */
    private fun buildDeptChooserJson(users: List<Pair<Long, String?>>): String {
        val jsonGroups = JSONArray()
        for (user in users) {
            val jsonUser = JSONObject()
            jsonUser[user.first.toString()] = user.second
            jsonGroups.add(jsonUser)
        }
        return jsonGroups.toJSONString()
    }

    fun onMenuClick(webView: WebView, menuName: String) {
        // The menu name is placed inside single quotes as given.
        webView.loadUrl("javascript:onMenuClick('$menuName')")
    }

    fun onGetTodoContentResult(webView: WebView, content: String?) {
        // NO_WRAP keeps the Base64 text on one line inside the single-quoted literal. toByteArray
        // encodes as UTF-8 before Base64 encoding.
        val code = Base64.encodeToString(content!!.toByteArray(), Base64.NO_WRAP)
        webView.loadUrl("javascript:onGetYdToDoContent('$code')")
    }

    /**
     *转发网盘文件
     */

    @JavascriptInterface
    fun forwardNetdiskDirFile(info: String?) {
        // Numeric fields default to 0 when absent, and every value is passed to the forwarding
        // screen as a String in the params map.
        val fileInfoObj = JSON.parseObject(info) ?: return
        Logger.info("fileInfoObj:$fileInfoObj")
        val itemType = fileInfoObj.getIntValue("itemType");
        val itemId = fileInfoObj.getString("itemId")
        val itemName = fileInfoObj.getString("itemName")
        val itemSize = fileInfoObj.getIntValue("itemSize")
        val params = HashMap<String, String>()
        params["itemType"] = itemType.toString()
        params["itemId"] = itemId
        params["itemName"] = itemName
        params["itemSize"] = itemSize.toString()
        AppNavigator.forwardNetdiskFile(webImpl.getContext(), params, WebActivity.AT_NETDISK_SHARE)
    }

    /**
     *开始分享文档
     */

    @JavascriptInterface
    fun onForwardDocumentMobileStart(info: String?) {
        val fileInfoObj = JSON.parseObject(info) ?: return
        Logger.info("fileInfoObj:$fileInfoObj")
        // The stored name is what getDocNameText returns later, once the forward flow finishes.
        docName = fileInfoObj.getString("docName")
        val docOrigin = fileInfoObj.getString("docOrigin")
        AppNavigator.forwardDocument(webImpl.getContext(), docName, docOrigin, WebActivity.AT_ONLINEDOC_FORWARD)
    }

    /**
     *选择邀请对象，排除已禁用的用户和部门
     */

    @JavascriptInterface
    fun onInvite(info: String?) {
        val fileInfoObj = JSON.parseObject(info) ?: return
        Logger.info("fileInfoObj:$fileInfoObj")
        val jsonFiles = fileInfoObj.getJSONArray("disabledUserIds")
        val disabledDeptIds = fileInfoObj.getJSONArray("disabledDeptIds")
        docName = fileInfoObj.getString("docName")
        val disabledUserIds = ArrayList<Long>()
        // Disabled user ids and disabled department ids are merged into one list, which is passed
        // as the exclusion list.
        for (i in 0 until jsonFiles.size) {
            disabledUserIds.add(jsonFiles.getLong(i))
        }
        for (i in 0 until disabledDeptIds.size) {
            disabledUserIds.add(disabledDeptIds.getLong(i))
        }
        AppNavigator.inviteToDocument(webImpl.getContext(), disabledUserIds, WebActivity.AT_ONLINEDOC_INVITE)
    }


    /**
     *分享结束
     */

    @JavascriptInterface
    fun onForwardDocumentMobileDone(info: String?) {
        val fileInfoObj = JSON.parseObject(info) ?: return
        Logger.info("fileInfoObj:$fileInfoObj")
        val docUrl = fileInfoObj.getString("docUrl")
        val docUrlName = fileInfoObj.getString("docUrlName")
        val docSessionId = fileInfoObj.getString("docSessionId")
        val docOwner = fileInfoObj.getString("docOwner")
        val fileId = fileInfoObj.getString("fileId")
        val params = HashMap<String, String>()
        // docSessionId is not put into the map; it is passed separately as the target session.
        params["docUrl"] = docUrl
        params["docUrlName"] = docUrlName
        params["docOwner"] = docOwner
        params["fileId"] = fileId
        //发送消息
        YDApiClient.getModelManager().getMsgModel().sendOnlineDocFile(docSessionId, params)
        // The notification is posted right after the send call, whatever the outcome of the send.
        NotificationCenter.post("NOTIFICATION_REPOST_NETDISK_FINISH")
    }
    /**
     * 打开应用
     */
    @JavascriptInterface
    fun openAppInfo(info:String?){
        val fileInfoObj = JSON.parseObject(info) ?: return
        Logger.info("fileInfoObj:$fileInfoObj")
        Logger.info("openAppInfo:${fileInfoObj}")
        //app 实体
        val appInfoObj = fileInfoObj.getJSONObject("appInfo")
        // Each field is copied from the "appInfo" object. Missing booleans become false and
        // missing ints become 0. The raw info string is also passed to openApp.
        val appInfo = AppInfo()
        appInfo.setAppId(appInfoObj.getString("appId"))
        appInfo.setAppName(appInfoObj.getString("appName"))
        appInfo.setAppType(appInfoObj.getIntValue("appType"))
        appInfo.setLogoId(appInfoObj.getString("logoId"))
        appInfo.setSortId(appInfoObj.getIntValue("sortId"))
        appInfo.setSso(appInfoObj.getBooleanValue("isSso"))
        appInfo.setIntroduction(appInfoObj.getString("intro"))
        appInfo.setEnable(appInfoObj.getBooleanValue("enable"))
        appInfo.setEdit(appInfoObj.getBooleanValue("edit"))
        appInfo.setSystem(appInfoObj.getBooleanValue("isSysApp"))
        appInfo.setParam(appInfoObj.getString("param"))
        fileInfoObj.getString("appId")
        AppNavigator.openApp(webImpl.getContext(), appInfo,info)
    }

    /**
     * 选择部门
     */
    @JavascriptInterface
    fun openDeptChooser(maxCount: Int, selectedIds: String?) {
        // A maxCount of zero or less opens nothing.
        if (maxCount <= 0) {
            return
        }
        // A null, empty or "undefined" (any case) value is replaced by "[]", so the chooser gets
        // an empty preselection. For example, "[3,4]" gives [3,4].
        val ids = JSON.parseArray(
            if (StringUtils.isEmptyOrNull(selectedIds) or "undefined".equals(selectedIds, true)) "[]" else selectedIds,
            Long::class.java
        ) ?: ArrayList()
        AppNavigator.openDeptChooser(
            webImpl.getContext(),
            maxCount,
            ArrayList(ids),
            ResUtils.getString(StringRes.chooserTitle),
            102
        )
    }

    /**
     * 选择联系人
     */
    @JavascriptInterface
    fun openUserChooser(maxCount: Int, extraIds: String?, selectedIds: String?) {
        if (maxCount <= 0) {
            return
        }
        val selected = JSON.parseArray(
            if (StringUtils.isEmptyOrNull(selectedIds) or "undefined".equals(selectedIds, true)) "[]" else selectedIds,
            Long::class.java
        ) ?: ArrayList()
        // extraIds gets the same null/empty/"undefined" normalisation as selectedIds, giving an
        // empty list in those cases.
        val extra = JSON.parseArray(
            if ("undefined".equals(extraIds, true) or StringUtils.isEmptyOrNull(extraIds)) "[]" else extraIds,
            Long::class.java
        ) ?: ArrayList()
        AppNavigator.openUserChooser(
            webImpl.getContext(),
            ArrayList(extra),
            ArrayList(selected),
            ResUtils.getString(StringRes.chooserTitle),
            maxCount,
            true,
            100,
            false,
            ArrayList()
        )
    }

    /**
     * This two-argument overload delegates with "[]" as extraIds.
     */
    @JavascriptInterface
    fun openUserChooser(maxCount: Int, selectedIds: String?) {
        openUserChooser(maxCount, "[]", selectedIds)
    }

    @JavascriptInterface
    fun openForgotPwd() {
        AppNavigator.openForgotPassword(webImpl.getContext())
    }

    @JavascriptInterface
    fun showAlbumByYD() {
        // Uses the current activity rather than webImpl's context, and does nothing when there is
        // none.
        val activity = SdkBootstrap.getCurrentActivity() ?: return
        AppNavigator.openAlbum(activity, true, 1, false, ResUtils.getString(StringRes.albumTitle), WebActivity.AT_IMPL_ALBUM)
    }

    fun onNewSms(webView: WebView, smsInfo: SmsInfo) {
        // The SMS is passed as a JSON object literal to the page's onNewSms.
        webView.loadUrl("javascript:onNewSms(${smsInfo.toJsonObject().toJSONString()})")
    }
    @JavascriptInterface
    fun setNewSmsObserver() {
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webImpl.onSmsContentObserver()
            }
        });
    }

    @JavascriptInterface
    fun fetchSmsBy(categroy:Int, last: Int, direction: Int, time: Long, text: String?) {
        Logger.info("fetchSmsBy:$categroy,$last,$direction")
        // A request is forwarded only when last >= 0, direction > 0 and categroy >= 0. A direction
        // of 0, for example, is dropped with no reply.
        if(last >=0 && direction>0 && categroy >=0) {
            TaskManager.getMainExecutor().post(object : Task() {
                override fun run() {
                    webImpl.fetchSmsBy(categroy, last, direction, time, text)
                }
            })
        }
    }

    /**
     * Sends the category and an array literal holding every SMS's JSON object to the page's onSms.
     */
    fun onSmsResult(webView: WebView, categroy:Int, smsInfos: List<SmsInfo>) {
        val jsonArr = JSONArray()
        smsInfos.forEach {
            jsonArr.add(it.toJsonObject())
        }
        webView.loadUrl("javascript:onSms($categroy,${jsonArr.toJSONString()})")
        Logger.info("onSms:$categroy,${smsInfos.size}")
    }

    /**
     * mode is parsed on the calling thread and read on the main executor. A missing "mode" key
     * means false, the same as the no-argument overload.
     */
    @JavascriptInterface
    fun startLocation(mode:String) {
        Logger.info("startLocation:${locating}")
        if (locating == true) {
            return
        }
        locating = true
        val json = JSON.parseObject(mode);
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                val locationMode: Boolean = if(json.containsKey("mode")) {json.getBoolean("mode")} else {false}
                webImpl.observerLocation(locationMode)
            }
        })
    }

    @JavascriptInterface
    fun pauseRingAndVibrate() {
        Logger.error("stopRingAndVibrateForConference网页调用")
        // Stops the message notifier's tip ring directly on the calling thread.
        MessageNotifier.getInstance().stopTipRing()
    }

    @JavascriptInterface
    fun onLoaded(type:String, methodName: String) {
        // Only the type "function" registers a name; other types are ignored.
        if("function" == type) {
            loadedMethods.add(methodName)
        }
    }

    /**
     * Host code can use this to see whether a page function was announced; a null method gives
     * false.
     */
    fun isMethodLoaded(method: String?): Boolean {
        return loadedMethods.contains(method)
    }

    fun hasNoLoadedMethods(): Boolean {
        return loadedMethods.isEmpty()
    }

    /**
     * Clearing lets a newly loaded page report its functions again from an empty set.
     */
    fun clearLoadedMethods() {
        loadedMethods.clear()
    }
    fun onGetUserAvatarResult(webView: WebView, list: List<Pair<String, String>>) {
        Logger.debug("onGetUserAvatarResult")
        // The avatar JSON is placed inside single quotes, so the page receives it as text.
        webView.loadUrl("javascript:onGetUserAvatarResult('" + buildAvatarsJson(list) + "')")
    }

    @JavascriptInterface
    fun newWindowPage(url:String) {

        // Opens the new window with the API client's Context rather than webImpl's.
        AppNavigator.openNewWindow(YDApiClient.getContext(), url)
    }

    @JavascriptInterface
    fun orientationUnspecified() {
        webImpl.orientationUnspecified()
    }

    @JavascriptInterface
    fun orientationLandscape() {
        webImpl.orientationLandscape()
    }

    @JavascriptInterface
    fun orientationPortrait() {
        webImpl.orientationPortrait()
    }

    @JavascriptInterface
    fun retryToMenuUrl(info:String) {
        // info is ignored; the call only posts kNotificationRetryUpload.
        NotificationCenter.post("kNotificationRetryUpload")
    }

    @JavascriptInterface
    fun goBackToLoginTab() {
        webImpl.goBackToLoginTab()
    }

    @JavascriptInterface
    fun getUserAvatar(callback:String?) {
        // Bitmap loading and Base64 encoding run on the global executor, and the result goes back
        // through AvatarResultTask on the main executor.
        TaskManager.getGlobalExecutor().post(UserAvatarTask(callback, this@InteractWebBridge))
    }

    fun onWebViewAppeared(webView: WebView) {
        // Tells the page through its onWebViewAppeared function; the two methods below do the same
        // with webViewWillDisappear and webViewWillGoBack.
        webView.loadUrl("javaScript:onWebViewAppeared()")
    }

    fun onWebViewDisappear(webView: WebView) {
        webView.loadUrl("javaScript:webViewWillDisappear()")
    }

    fun onWebViewGoBack(webView: YDWebView) {
        webView.loadUrl("javaScript:webViewWillGoBack()")
    }


    @JavascriptInterface
    fun vibrate(duration:Long) {
        DisplayUtils.vibrate(duration)
    }

    /**
     * Builds {"avatars":{gid:base64,..}}. A gid that appears twice keeps the value from its last
     * occurrence.
     */
    private fun buildAvatarsJson(list: List<Pair<String, String>>): String {
        val jsonObject = JSONObject()
        val avatars = JSONObject()
        for (avatar in list) {
            val iconbase64 = avatar.second
            avatars[avatar.first] = iconbase64
        }
        jsonObject.put("avatars", avatars)
        return jsonObject.toJSONString()
    }
    /**
     * 加入会议，仅记录会议号
     * @param meetingId
     */
    @JavascriptInterface
    fun joinMeeting(meetingId:String?){
        // Only logs the meeting id; no other action is taken.
        Logger.info("meetingId:${meetingId}")
    }
    /**
     * Expects {"gids":[..]}. For each gid it loads the cached head image path and decodes a
     * bitmap. A found bitmap becomes Base64; a missing one gives "", so every gid gets an entry.
     */
    class UserAvatarTask(private val rawJson:String?, private val modelHub: InteractWebBridge): Task() {
        override fun run() {
            Logger.debug("getUserAvatar")
            val json = JSON.parseObject(rawJson)
            val list = ArrayList<Pair<String, String>>()
            /*本地头像缓存*/
            for (gid in json.getJSONArray("gids")) {
                var b64: String?
                val bitmap: Bitmap? =
                    ImagePresenter.getHeadBitmap(
                        YDApiClient.getModelManager().getAvatarModel().getHeadPath(gid.toString(), false, true),
                        true
                    )
                if (bitmap != null) {
                    b64 = ImagePresenter.bitmap2StrByBase64(bitmap)
                    // A non-null bitmap is assumed to give a non-null Base64 string here.
                    list.add(Pair(gid.toString(), b64!!))
                } else {
                    list.add(Pair(gid.toString(), ""))
                }
            }

            // Moving back to the main executor means the WebView is touched only on the main
            // thread.
            TaskManager.getMainExecutor().post(AvatarResultTask(modelHub, list))

        }

        /**
         * Looks up the current WebView only when it runs, so the reply goes to whichever view is
         * current at that moment.
         */
        class AvatarResultTask(private val modelHub: InteractWebBridge, private val list: List<Pair<String, String>>): Task() {
            override fun run() {
                modelHub.onGetUserAvatarResult(modelHub.webImpl.getActivityCurrentWebView(), list)
            }
        }
    }

    /**
     * Bridges permission results to the upload chooser. The host activity is the current activity
     * cast to BaseActivity.
     */
    private class UploadChooserCallback(private val modelHub: InteractWebBridge): PermissionHelper.PermissionCallback() {
        override fun getHostActivity(): BaseActivity {
            return SdkBootstrap.getCurrentActivity() as BaseActivity
        }

        override fun onChooserAction(action: Int, success: Boolean) {
            // action is the request code given to requestPermissions in startUploadFile: 3 opens
            // the camera and 7 opens the image chooser.
            when (action) {
                3 -> {
                    // A timestamped name, for example IMG_1700000000000.jpg, is stored on
                    // ChatActivity and read straight back as the camera's output name.
                    ChatActivity.setAlbumFileName("IMG_" + System.currentTimeMillis() + ".jpg")
                    AppNavigator.openCamera(
                        modelHub.webImpl.getContext(),
                        ChatActivity.getAlbumFileName(),
                        18
                    )

                }
                7 -> {
                    AppNavigator.openImageChooser(
                        modelHub.webImpl.getContext(),
                        19
                    )
                }

            }
        }

    }
}
