/*
 * Keeps a pager of stacked web views in step with navigation. Each page start discards the views
 * above the current page, pushes a fresh web view that loads the URL, and moves the pager to it.
 * The view that started the load is then stopped and destroyed on the main executor.
 */
package im.xinda.youdu.ui.fragment

import android.graphics.Bitmap
import androidx.viewpager.widget.PagerAdapter
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.task.TaskManager
import im.xinda.youdu.ui.web.YDWebView
import java.util.Stack

internal class WebPageClient(private val fragment: DocFragment) : WebViewClient() {
    override fun onPageStarted(webView: WebView, url: String?, favicon: Bitmap?) {
        // pos is the stack size that the current page should leave. For example, current item 1
        // gives pos 2, so the views at index 2 and above are popped and destroyed.
        val pos: Int = fragment.getPager()!!.getCurrentItem() + 1
        val deque: Stack<YDWebView> = fragment.getWebViews()!!
        // drop the pages stacked above the current one
        while (pos < deque.size) {
            val oldWeb: YDWebView = deque.pop() as YDWebView
            oldWeb.removeAllViews()
            oldWeb.destroy()
        }
        if (pos >= deque.size) {
            val newWebView: YDWebView = fragment.createWebView()
            deque.add(newWebView)
            val pagerAdapter: PagerAdapter = fragment.getPagerAdapter()!!
            pagerAdapter.notifyDataSetChanged()
            fragment.getPager()!!.setAdapter(fragment.getPagerAdapter())
            fragment.getPager()!!.setCurrentItem(fragment.getPagerAdapter()!!.getCount() - 1, true)
            if (url != null) {
                newWebView.loadUrl(url)
                newWebView.reload()
            }
        }
        super.onPageStarted(webView, url, favicon)
        TaskManager.getMainExecutor().post(object : Task() {
            override fun run() {
                webView.stopLoading()
                webView.destroy()
            }
        })
    }
}
