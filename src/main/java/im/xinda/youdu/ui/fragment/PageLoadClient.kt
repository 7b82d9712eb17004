/*
 * Intercepts page starts in a web view so that each navigation lands on a new page of the
 * fragment's pager. Web views after the current pager item are popped and destroyed, then a new
 * web view is pushed, selected and given the URL. The web view that began the load is stopped and
 * destroyed in a task posted to the main executor.
 */
package im.xinda.youdu.ui.fragment

import android.graphics.Bitmap
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.ui.web.YDWebView

class PageLoadClient(private val fragment: WorkFragment) : WebViewClient() {

    override fun onPageStarted(view: WebView, s: String?, bitmap: Bitmap?) {
        // Drop the pages after the current one, then open the new page on a fresh web view
        var i = fragment.getWebPager()!!.currentItem + 1
        // Example: with current item 1 and a stack of 4, i is 2, so two views are popped and 2
        // remain.
        while (fragment.getWebViewStack()!!.size > i) {
            val webView = fragment.getWebViewStack()!!.pop() as YDWebView
            webView.removeAllViews()
            webView.destroy()
        }
        if (fragment.getWebViewStack()!!.size <= i) {
            val webView = fragment.createWebView()
            fragment.getWebViewStack()!!.add(webView)
            fragment.getWebPagerAdapter()!!.notifyDataSetChanged()
            fragment.getWebPager()!!.adapter = fragment.getWebPagerAdapter()
            // The adapter is set again after the notify, and the last index, count - 1, is
            // selected with smooth scrolling.
            fragment.getWebPager()!!.setCurrentItem(fragment.getWebPagerAdapter()!!.count - 1, true)
            if (s != null) {
                webView.loadUrl(s)
                webView.reload()
            }
        }
        super.onPageStarted(view, s, bitmap)
        // Posting defers the teardown until this callback, including the superclass handler, has
        // returned.
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                view.stopLoading()
                view.destroy()
            }
        })
    }
}
