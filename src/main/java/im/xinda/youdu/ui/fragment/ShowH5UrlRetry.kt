/*
 * Shows the pair produced by ReplaceTagRetryTask the same way as ShowH5Url: the current WebView
 * loads the URL, else a new tab opens.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task

class ShowH5UrlRetry(private val pair: Pair<Int, String>, private val fragment: WorkFragment) : Task() {

    public override fun run() {
        // A first value other than 0 leaves the fragment unchanged and logs nothing.
        when (pair.first) {
            0 -> {
                val webView = fragment.getCurrentWebView()
                val url = pair.second

                if (webView != null) {
                    webView.loadUrl(url)
                } else {
                    fragment.openNewTab(url)
                }
                Logger.info("h5 url is $url")

            }
        }
    }
}
