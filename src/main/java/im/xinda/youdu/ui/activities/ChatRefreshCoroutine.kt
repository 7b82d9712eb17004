package im.xinda.youdu.ui.activities

import h6.CoroutineDelay

import im.xinda.youdu.sdk.lib.notification.NotificationCenter

import kotlinx.coroutines.CoroutineScope

internal class ChatRefreshCoroutine : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        CoroutineDelay.delay(60L)
        NotificationCenter.post("ON_CHAT")
    }
}
