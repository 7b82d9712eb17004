/*
 * Restores a message for re-editing: it puts the saved text into the input box, re-attaches the
 * quoted reply when one was found, and shows the keyboard.
 */
package im.xinda.youdu.ui.activities

import android.util.Pair

import im.xinda.youdu.sdk.item.ChatMsgInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class ApplyReEditTask(
    private val activity: ChatActivity,
    private val pair: Pair<*, *>,
    private val info: ChatMsgInfo?
) : Task() {

    override fun run() {
        activity.chatMsgET!!.setText(pair.first as CharSequence)
        if (info != null) {
            activity.addReply(info, false)
        }
        activity.showKeyBoard()
    }
}
