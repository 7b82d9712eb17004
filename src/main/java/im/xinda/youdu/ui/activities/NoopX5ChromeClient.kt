/*
 * Supplies an X5 web chrome client extension that takes no action on almost every callback: the
 * void methods are empty, and the value-returning ones give null or false. The one exception is
 * media permission requests, which are answered with a denial. The class holds no fields, so the
 * order in which callbacks arrive does not matter.
 */
package im.xinda.youdu.ui.activities

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.MediaAccessPermissionsCallback

internal class NoopX5ChromeClient : IX5WebChromeClientExtension {
    override fun jsRequestFullScreen() {
    }

    override fun jsExitFullScreen() {
    }

    override fun h5videoRequestFullScreen(src: String) {
    }

    override fun h5videoExitFullScreen(src: String) {
    }

    override fun addFlashView(view: View, params: ViewGroup.LayoutParams) {
    }

    override fun requestFullScreenFlash() {
    }

    override fun exitFullScreenFlash() {
    }

    /**
     * Returns null for every command, whatever cmdParams holds.
     */
    override fun onMiscCallBack(cmd: String, cmdParams: Bundle): Any? = null

    override fun getX5WebChromeClientInstance(): Any? = null

    override fun getVideoLoadingProgressView(): View? = null

    /**
     * No context is supplied; every call returns null.
     */
    override fun getApplicationContex(): Context? = null

    /**
     * Returns false and never touches jsDialog, so this class neither confirms nor cancels that
     * result.
     */
    override fun onAddFavorite(
        webView: IX5WebViewExtension,
        url: String,
        title: String,
        jsDialog: JsResult
    ): Boolean = false

    override fun acquireWakeLock() {
        // do nothing
    }

    override fun releaseWakeLock() {
        // do nothing
    }

    /**
     * The callback is never invoked, so no Uri array is delivered from here.
     */
    override fun openFileChooser(
        callback: ValueCallback<Array<Uri>>,
        acceptType: String,
        capture: String
    ) {
        // do nothing
    }

    override fun onHitTestResultFinished(
        webView: IX5WebViewExtension,
        result: IX5WebViewBase.HitTestResult
    ) {
        // do nothing
    }

    override fun onHitTestResultForPluginFinished(
        webView: IX5WebViewExtension,
        result: IX5WebViewBase.HitTestResult,
        info: Bundle
    ) {
        // do nothing
    }

    /**
     * Returns false without running the callback.
     */
    override fun onPageNotResponding(callback: Runnable): Boolean = false

    override fun onX5ReadModeAvailableChecked(info: HashMap<String, String>) {
        // do nothing
    }

    override fun onPromptScaleSaved(webView: IX5WebViewExtension) {
        // do nothing
    }

    override fun onPromptNotScalable(webView: IX5WebViewExtension) {
        // do nothing
    }

    override fun onPrintPage() {
        // do nothing
    }

    override fun onAllMetaDataFinished(
        webView: IX5WebViewExtension,
        info: HashMap<String, String>
    ) {
        // do nothing
    }

    override fun onPrepareX5ReadPageDataFinished(
        webView: IX5WebViewExtension,
        info: HashMap<String, String>
    ) {
        // do nothing
    }

    override fun onColorModeChanged(dispatchMode: Long) {
        // do nothing
    }

    /**
     * Denies every media request by passing origin and resources back unchanged with false as the
     * grant flag. It then returns true, reporting that the request has been answered.
     */
    override fun onPermissionRequest(
        origin: String,
        resources: Long,
        callback: MediaAccessPermissionsCallback
    ): Boolean {
        callback.invoke(origin, resources, false)
        return true
    }

    override fun onBackforwardFinished(step: Int) {
        // do nothing
    }

    /**
     * Both overloads return false without reading the credentials. Neither valueCallback nor msg
     * is used.
     */
    override fun onSavePassword(
        valueCallback: ValueCallback<String>,
        url: String,
        username: String,
        password: String,
        oldPassword: String,
        newPassword: String,
        isAlreadySaved: Boolean
    ): Boolean = false

    override fun onSavePassword(
        url: String,
        username: String,
        password: String,
        isAlreadySaved: Boolean,
        msg: Message
    ): Boolean = false
}
