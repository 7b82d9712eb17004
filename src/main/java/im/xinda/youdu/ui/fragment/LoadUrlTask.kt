/*
 * Acts only when the pair's first value equals 0, and then loads its second value as a url.
 */
package im.xinda.youdu.ui.fragment

import android.util.Pair
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task

class LoadUrlTask(private val pair: Pair<*, *>, private val fragment: DocFragment) : Task() {

    public override fun run() {
        if (pair.first as Int? == 0) {

            // Reuses the current web view if there is one. Otherwise the fragment creates a new
            // one with the url.
            if (fragment.getCurrentWebView() != null) {
                fragment.getCurrentWebView()!!.loadUrl(pair.second as String)
            } else {
                fragment.addWebView(pair.second as String)
            }

            Logger.info("h5 url is " + pair.second as String)
        }
    }
}
