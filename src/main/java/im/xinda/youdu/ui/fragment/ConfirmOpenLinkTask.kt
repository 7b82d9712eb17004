/*
 * Shows a dialog asking whether to open a link, with the app name in the hint text and Allow and
 * Cancel buttons. OpenUrlClickListener, given the client and url, handles the choice.
 */
package im.xinda.youdu.ui.fragment

import im.xinda.youdu.sdk.lib.task.Task
import im.xinda.youdu.sdk.utils.LanguageUtil
import im.xinda.youdu.R.string as StringRes

class ConfirmOpenLinkTask(
    private val fragment: DocFragment,
    private val client: DocFragment.ViewClient,
    private val url: String)
  : Task() {

    public override fun run() {
        val msg = fragment.getString(StringRes.fs_open_link_hint, LanguageUtil.getAppName())
        fragment.showDialog(msg, OpenUrlClickListener(client, fragment, url), *arrayOf<String>(fragment.getString(StringRes.allow), fragment.getString(StringRes.cancel)))
    }

}
