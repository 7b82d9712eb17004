/*
 * Runs as a coroutine body: it waits half a second, then disables the swipe-to-refresh layout and
 * stops its spinner, doing nothing if the layout is null.
 */
package im.xinda.youdu.ui.activities

import kotlinx.coroutines.delay

import kotlinx.coroutines.CoroutineScope

internal class HideRefreshDelayTask(
    private val activity: ChatActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500L)
        activity.swipeRefreshLayout?.isEnabled = false
        activity.swipeRefreshLayout?.isRefreshing = false
    }
}
