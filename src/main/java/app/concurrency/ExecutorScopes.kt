package app.concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

/**
 * Coroutine scopes whose work runs on a given executor.
 */
object ExecutorScopes {
    fun create(executor: Executor): CoroutineScope =
        CoroutineScope(SupervisorJob() + executor.asCoroutineDispatcher())
}
