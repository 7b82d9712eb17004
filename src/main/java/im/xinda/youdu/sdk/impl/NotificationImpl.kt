/*
 * Declares the host's notification hooks: canceling by session or in full, and reacting to
 * messages, immediate events and app notices. Implementations can report the current chat session,
 * which may be null.
 */
package im.xinda.youdu.sdk.impl

import im.xinda.youdu.sdk.datastructure.tables.MessageInfo
import im.xinda.youdu.sdk.item.AppNotice
import im.xinda.youdu.sdk.item.ImmediateEventInfo

interface NotificationImpl {

    fun nowChatSessionId(): String?

    fun cancel(sessionId: String)

    fun cancelAll()

    fun cancelExternalPushIfNeeded()

    fun onMessageInfo(messageInfo: MessageInfo)

    fun onAPPOnBackgroundPMessageInfo(pInfo: MessageInfo)

    fun onImmediateEvent(info: ImmediateEventInfo)

    fun onAppNotice(appNotice: AppNotice, dateString: String)

}
