/*
 * After a page load, either shows the fragment's loading container with an error code or hides it.
 * It does nothing once the activity is finishing.
 */
package im.xinda.youdu.ui.fragment

import android.view.View
import im.xinda.youdu.sdk.lib.log.Logger
import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.R.string as StringRes

class ErrorPageTask(private val fragment: DocFragment, private val url: String) : Task() {
    public override fun run() {
        if (fragment.activity!!.isFinishing) {
            return
        }

        if (fragment.getLoadingContainer() != null) {
            // The error view appears only when the fragment has flagged an error and the url is
            // empty, is the webkit error image, or is under 500 characters and contains the
            // internet-disconnected code.
            if (fragment.hasError && (StringUtils.isEmptyOrNull(url) || (url.contains("file:///android_asset/webkit/android-weberror.png")) || ((url.length < 500) && (url.contains("net::ERR_INTERNET_DISCONNECTED"))))) {

                fragment.statusView!!.text = String.format(fragment.getString(StringRes.fs_error_code), "" + fragment.errorCode)
                fragment.getLoadingContainer()!!.visibility = View.VISIBLE
                val text = String.format(fragment.getString(StringRes.fs_error_code), "" + fragment.errorCode)
                Logger.info("调用：$text")
            } else {
                fragment.getLoadingContainer()!!.visibility = View.GONE
            }
        }
    }
}
