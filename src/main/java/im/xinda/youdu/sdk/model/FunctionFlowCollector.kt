package im.xinda.youdu.sdk.model

import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow Collector that implements the [FlowCollector] interface.
 */
class FunctionFlowCollector(
    val function: suspend (Any?) -> Unit,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Each value is passed straight through, and emit suspends until the function returns.
        function.invoke(value)
    }
}
