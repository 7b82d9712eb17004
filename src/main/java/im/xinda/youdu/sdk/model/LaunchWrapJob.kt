/*
 * Runs the wrapped block in the caller's scope. On an Exception, it may show the message as a
 * toast, then rethrows it so callers still see the failure.
 */
package im.xinda.youdu.sdk.model

import im.xinda.youdu.sdk.utils.ToastHelper
import kotlinx.coroutines.CoroutineScope

class LaunchWrapJob(
    private val block: suspend CoroutineScope.() -> Unit,
    private val reportErrors: Boolean
) {

    suspend operator fun CoroutineScope.invoke() {
        try {
            block()
        } catch (t: Exception) {
            if (reportErrors) {
                // An exception with a null message shows no toast.
                t.message?.let { ToastHelper.showToast(it) }
            }
            throw t
        }
    }
}
