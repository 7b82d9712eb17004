/*
 * Wraps a flow collector so that each emitted value goes through
 * UndispatchedCollect.withContextUndispatched, together with the target context, the
 * thread-context state computed once at construction, and the wrapped collector's emit.
 */
package app.flow2

import app.coroutines.ThreadContexts
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

internal class ContextCollector(collector: FlowCollector<Any?>, private val context: CoroutineContext) :
    FlowCollector<Any?> {
    private val threadState = ThreadContexts.threadContextElements(context)
    private val block: suspend (Any?) -> Unit = { value: Any? -> collector.emit(value) }


    override suspend fun emit(value: Any?) {
        return UndispatchedCollect.withContextUndispatched(context, value, threadState, block)
    }

}
