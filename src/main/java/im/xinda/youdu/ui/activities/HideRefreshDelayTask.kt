package im.xinda.youdu.ui.activities

import h6.CoroutineDelay

import kotlinx.coroutines.CoroutineScope

internal class HideRefreshDelayTask(
    private val activity: ChatActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        CoroutineDelay.delay(500L)
        activity.swipeRefreshLayout?.isEnabled = false
        activity.swipeRefreshLayout?.isRefreshing = false
    }
}
