/*
 * Runs as a coroutine body: it waits 60 milliseconds, then posts the ON_CHAT notification through
 * NotificationCenter.
 */
package im.xinda.youdu.ui.activities

import kotlinx.coroutines.delay

import im.xinda.youdu.sdk.lib.notification.NotificationCenter

import kotlinx.coroutines.CoroutineScope

internal class ChatRefreshCoroutine : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(60L)
        NotificationCenter.post("ON_CHAT")
    }
}
