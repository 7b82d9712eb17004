/*
 * An abstract base implementing the raw kotlinx FlowCollector interface without adding behaviour.
 */
package app.flow;

import kotlinx.coroutines.flow.FlowCollector;

public abstract class AbstractFlowCollector implements FlowCollector {}
