/*
 * Sealed dispatcher type built on t0_2 and Delay, with an immediate variant.
 */
package app.exception

import h6.t0_2
import kotlinx.coroutines.Delay

public sealed class HandlerDispatcher : t0_2(), Delay {
    public abstract val immediate: HandlerDispatcher
}
