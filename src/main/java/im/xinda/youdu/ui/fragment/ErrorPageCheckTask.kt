/*
 * Decides after a load whether the fragment's error container shows. If a load error was flagged
 * and the URL is empty, is the built-in web error image, or is under 500 characters and carries
 * the disconnected-network error, the container shows the error code in its tip. Otherwise the
 * container is hidden.
 */
package im.xinda.youdu.ui.fragment

import android.view.View
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.R.string as StringIds

class ErrorPageCheckTask(private val fragment: WorkFragment, private val url: String) : Task() {
    public override fun run() {
        // Nothing is changed once the host activity is finishing.
        if (fragment.activity!!.isFinishing) return
        // With no container present, the task does nothing.
        if (fragment.getWebContainer() != null) {
            if (fragment.loadError && (StringUtils.isEmptyOrNull(url) || url.contains("file:///android_asset/webkit/android-weberror.png") || url.length < 500 && url.contains("net::ERR_INTERNET_DISCONNECTED"))) {
                fragment.errorView!!.text = String.format(fragment.getString(StringIds.error_page_tips), fragment.errorCode.toString() + "")
                fragment.getWebContainer()!!.visibility = View.VISIBLE
                Logger.info("调用：" + String.format(fragment.getString(StringIds.error_page_tips), fragment.errorCode.toString() + ""))
                return
            }
            fragment.getWebContainer()!!.visibility = View.GONE
        }
    }

}
