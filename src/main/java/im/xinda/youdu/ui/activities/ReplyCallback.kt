/*
 * Acts on a boolean result for a reply request: false adds the message as a reply, and true shows
 * the reply_unavailable hint.
 */
package im.xinda.youdu.ui.activities

import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.utils.TaskCallback

import im.xinda.youdu.R.string as StringRes

internal class ReplyCallback(
    private val activity: ChatActivity,
    private val info: ChatMsgInfo
) : TaskCallback<Boolean> {

    override fun onFinished(result: Boolean?) {
        // A null result throws here.
        handleResult(result!!)
    }

    fun handleResult(result: Boolean) {
        if (!result) {
            activity.addReply(info)
        } else {
            activity.showHint(activity.getString(StringRes.reply_unavailable), false)
        }
    }
}
