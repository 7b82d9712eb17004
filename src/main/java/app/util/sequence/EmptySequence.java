package app.util.sequence;

import java.util.Iterator;

import kotlin.collections.f0_2;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.Sequence;

// Dropping from or taking from an empty sequence yields the same empty sequence.
final class EmptySequence implements Sequence, DropTakeSequence {
    /**
     * This is the only instance, and the private constructor keeps it so. Every empty sequence
     * from here is this same object.
     */
    public static final EmptySequence instance = new EmptySequence();

    @Override
    public EmptySequence a(int i) {
        return instance;
    }

    @Override
    public EmptySequence b(int i) {
        return instance;
    }

    @Override // kotlin.sequences.Sequence
    public Iterator iterator() {
        return f0_2.a;
    }

    private EmptySequence() {
    }
}
