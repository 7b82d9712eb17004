/*
 * Runs background coroutines in one process-wide scope. Its SupervisorJob keeps one failing child
 * from cancelling the others. Its handler logs uncaught failures but ignores cancellation.
 * getExceptionHandler returns that same handler so scopes built elsewhere can log the same way.
 */
package im.xinda.youdu.sdk.utils

import im.xinda.youdu.sdk.lib.log.Logger
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

private val exceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Cancellation is the normal way a coroutine stops, so it is not logged as an error.
        if (exception !is CancellationException) {
            Logger.error(exception)
        }
    }
}

private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + exceptionHandler)

object CoroutineUtils {
    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        // Nothing here ever cancels the scope, so a job runs to the end unless the caller cancels
        // the returned Job.
        return scope.launch(context, start, block)
    }

    fun getExceptionHandler() : CoroutineExceptionHandler = exceptionHandler
}
