/*
 * Main-thread step after tag replacement. Status 0 loads the resulting URL in the current web
 * view, or in a new one if none exists; other statuses are ignored.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import com.tencent.smtt.sdk.WebView
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task

internal class LoadTagUrlTask(
    private val pair: Pair<Int, String>,
    private val fragment: DocFragment
) : Task() {
    public override fun run() {
        if (pair.first == 0) {
            val tView: WebView? = fragment.getCurrentWebView()
            if (tView != null) tView.loadUrl(pair.second)
            else fragment.addWebView(pair.second)
            Logger.info("h5 url is " + pair.second)
        }
    }
}
