/*
 * Declares what the web layer asks of its host screen. It covers the Context and current WebView,
 * window navigation and closing, and the toolbar, menu, home and back controls. It also covers the
 * camera, QR scan, media permission, image upload, SMS reading, location watching, sharing, screen
 * orientation and status bar styling. No member has a body, so an implementer supplies every one.
 * Most return Unit, so any result they produce is not handed back through these calls.
 */
package im.xinda.youdu.ui.web

import android.content.Context
import com.tencent.smtt.sdk.WebView
import im.xinda.youdu.sdk.item.BindInfoByCodeResponse

interface InteractWebImplCall {

    fun getContext(): Context

    fun getActivityCurrentWebView(): WebView

    fun scanQRCode(needResult: Boolean)

    fun ydBackWebWindow()

    fun ydClosewebWindow()

    fun goBackToLoginTab()

    //获取设备唯一标识码
    fun getDevId()

    fun ydShowToastSave(enable: Boolean)

    fun startCamera()

    fun enableGoBack(enable: Boolean)

    fun setDocgoBack()

    fun setDocgoShowBack()

    fun enableHome(enable: Boolean)

    fun setDocShowClose(enable: Boolean)

    fun enableToolbar(enable: Boolean)

    fun enableMenu(enable: Boolean)

    fun setMenuName(menuName: String)

    fun onSmsContentObserver()

    fun fetchSmsBy(requestId: Int, index: Int, count: Int, lowerTime: Long, key: String?)

    fun getYdTodoContent()

    fun observerLocation(detectMock: Boolean)

    /**
     * This is the only suspending member, so it can be called only from a coroutine. Besides
     * getContext and getActivityCurrentWebView, it is the only member that returns a value, and
     * that value may be null.
     */
    suspend fun bindInfoByCode(code: String): BindInfoByCodeResponse?

    fun onUploadImage(path: String, reduceQuality: Boolean)

    //拍照|录制视频权限
    fun requestMediaPermission()

    //分享
    fun share(url: String)

    //横屏
    fun orientationLandscape()

    //竖屏
    fun orientationPortrait()

    //自动
    fun orientationUnspecified()

    fun setStatusBarColor(color: String, statusTextIsWhite: Boolean)
}
