/*
 * Delivers an SmsLoader query result to its listener: polling mode -1 sends only the newest
 * message, other modes send the whole list with the callback id.
 */
package app.chat.view

import im.xinda.youdu.sdk.item.SmsInfo
import im.xinda.youdu.sdk.lib.task.Task

internal class SmsDispatchTask(private val loader: SmsLoader, private val list: List<SmsInfo>) : Task() {

    override fun run() {
        if (loader.mode == -1) {
            loader.listener!!.onNewSms(list[0])
        } else {
            loader.listener!!.onSms(loader.callbackId, list)
        }

    }
}
