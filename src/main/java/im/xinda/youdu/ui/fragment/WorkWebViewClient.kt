/*
 * On each page start, trims the fragment's web view stack back to the current pager item. It then
 * pushes a new web view that loads the starting URL and shows it as the last pager page.
 */
package im.xinda.youdu.ui.fragment

import android.graphics.Bitmap
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import im.xinda.youdu.ui.web.YDWebView

class WorkWebViewClient(private val fragment: WorkFragment) : WebViewClient() {
    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        val currentItem: Int = fragment.getWebPager()!!.currentItem
        // For example, with the pager on item 1, lastIndex is 2, so a stack of 4 views loses its
        // top 2.
        var lastIndex: Int = currentItem + 1
        // Drop the web views stacked after the current page
        while (fragment.getWebViewStack()!!.size > lastIndex) {
            val youduWebView: YDWebView = (fragment.getWebViewStack()!!.pop() as YDWebView)
            youduWebView.removeAllViews()
            youduWebView.destroy()
        }
        // Open the new page in a fresh web view shown as the last pager item
        if (fragment.getWebViewStack()!!.size <= lastIndex) {
            val whiteFlashView: YDWebView = fragment.createWebView()
            fragment.getWebViewStack()!!.add(whiteFlashView)
            fragment.getWebPagerAdapter()!!.notifyDataSetChanged()
            // The adapter is set again after the change, and the pager then moves with animation
            // to the new last item.
            fragment.getWebPager()!!.adapter = fragment.getWebPagerAdapter()
            fragment.getWebPager()!!.setCurrentItem(fragment.getWebPagerAdapter()!!.count - 1, true)
            if (url != null) {
                whiteFlashView.loadUrl(url)
                whiteFlashView.reload()
            }
        }

        super.onPageStarted(webView, url, favicon)
    }
}
