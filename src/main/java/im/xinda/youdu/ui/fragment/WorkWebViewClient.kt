package im.xinda.youdu.ui.fragment

import android.graphics.Bitmap
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import im.xinda.youdu.ui.web.YDWebView

class WorkWebViewClient(private val fragment: WorkFragment) : WebViewClient() {
    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        val currentItem: Int = fragment.viewPager!!.currentItem
        // Views up to and including the current item are kept. With current item 1, lastIndex is
        // 2, so every view after the second is destroyed.
        var lastIndex: Int = currentItem + 1
        // Drop the web views stacked after the current page
        while (fragment.webViews!!.size > lastIndex) {
            val youduWebView: YDWebView = (fragment.webViews!!.pop() as YDWebView)
            youduWebView.removeAllViews()
            youduWebView.destroy()
        }
        // Open the new page in a fresh web view shown as the last pager item
        if (fragment.webViews!!.size <= lastIndex) {
            val whiteFlashView: WebView = fragment.newWebViewOf()
            fragment.webViews!!.add(whiteFlashView)
            fragment.pagerAdapter!!.notifyDataSetChanged()
            // Setting the adapter again after the change makes the pager rebuild its pages before
            // it moves to the new last item.
            fragment.viewPager!!.adapter = fragment.pagerAdapter
            fragment.viewPager!!.setCurrentItem(fragment.pagerAdapter!!.count - 1, true)
            // With a null url the new empty view is still added and shown.
            if (url != null) {
                whiteFlashView.loadUrl(url)
                whiteFlashView.reload()
            }
        }

        super.onPageStarted(webView, url, favicon)
    }
}
