/*
 * Decides, after a load, whether to show the fragment's error container, based on the loadError
 * flag and the page content passed in.
 */
package im.xinda.youdu.ui.fragment

import android.view.View
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.R.string as StringRes

class ShowLoadErrorTask(private val fragment: WorkFragment, private val content: String) : Task() {

    public override fun run() {
        // Nothing happens once the activity is finishing or there is no web container; the
        // activity itself must be non-null.
        if (fragment.activity!!.isFinishing || fragment.getWebContainer() == null) {
            return
        }

        // The error shows only when loadError is set and the content is empty, refers to the
        // built-in web error image, or is shorter than 500 characters and mentions
        // ERR_INTERNET_DISCONNECTED. For example, a 2000-character page containing that text hides
        // the container.
        if (fragment.loadError && (StringUtils.isEmptyOrNull(content)
                        || content.contains("file:///android_asset/webkit/android-weberror.png")
                        ||
                        (content.length < 500) && content.contains("net::ERR_INTERNET_DISCONNECTED"))) {

            // The error code is formatted into the load_error_code string, and the same text is
            // logged below.
            fragment.errorView!!.text = java.lang.String.format(fragment.getString(StringRes.load_error_code), fragment.errorCode.toString() + "")
            fragment.getWebContainer()!!.visibility = View.VISIBLE
            Logger.info("调用：" + java.lang.String.format(fragment.getString(StringRes.load_error_code), fragment.errorCode.toString() + ""))
        } else {
            fragment.getWebContainer()!!.visibility = View.GONE
        }
    }
}
