/*
 * Abstract consumer for suspending code: subclasses supply consumeItem for one item and
 * consumeIterator for a run of items, and consumeSequence reduces a whole sequence to its iterator
 * and delegates to consumeIterator.
 */
package app.util.sequence;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

import q5.t_2;

public abstract class SuspendingConsumer {
    public abstract Object consumeItem(Object obj, Continuation continuation);

    public abstract Object consumeIterator(Iterator it, Continuation continuation);

    // Hands back the suspension marker while suspended, otherwise completes with the unit value.
    public final Object consumeSequence(Sequence sequence, Continuation continuation) {
        Object objConsumeIterator = consumeIterator(sequence.iterator(), continuation);
        // Any result from consumeIterator other than the suspension marker is discarded.
        return objConsumeIterator == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objConsumeIterator : t_2.a;
    }
}
