/*
 * Gathers sequence helpers behind one static entry point: each method forwards its arguments
 * unchanged to the static method of the same name on SequenceOperations, IteratorBuilders or
 * SequenceBuilders and returns that result, adding no logic of its own. Callers can depend on this
 * class alone while the work stays in those classes.
 */
package app.util.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;

public abstract class SequenceOpsKt extends SequenceOperations {
    public static List toList(Sequence sequence) {
        return SequenceOperations.toList(sequence);
    }

    public static Iterator iteratorBuilder(Function2 function2) {
        // The Function2 block is passed through untouched; how it is run is decided entirely in
        // IteratorBuilders, and sequenceBuilder below forwards the same way.
        return IteratorBuilders.iteratorBuilder(function2);
    }

    public static Sequence sequenceBuilder(Function2 function2) {
        return IteratorBuilders.sequenceBuilder(function2);
    }

    public static Sequence asSequence(Iterator it) {
        return SequenceBuilders.asSequence(it);
    }

    public static Sequence emptySequence() {
        return SequenceBuilders.emptySequence();
    }

    public static Sequence generateFromSeed(Object obj, Function1 function1) {
        return SequenceBuilders.generateFromSeed(obj, function1);
    }

    public static Sequence generateFromProvider(Function0 function0) {
        return SequenceBuilders.generateFromProvider(function0);
    }

    public static Sequence generateFromSeedProvider(Function0 function0, Function1 function1) {
        return SequenceBuilders.generateFromSeedProvider(function0, function1);
    }

    public static Sequence sequenceOf(Object... objArr) {
        // The varargs array is handed on as the array itself rather than spread again, so the
        // callee sees exactly the elements given here.
        return SequenceBuilders.sequenceOf(objArr);
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequenceOperations.asIterable(sequence);
    }

    public static boolean containsItem(Sequence sequence, Object obj) {
        return SequenceOperations.containsItem(sequence, obj);
    }

    public static int countItems(Sequence sequence) {
        return SequenceOperations.countItems(sequence);
    }

    public static Sequence dropItems(Sequence sequence, int i) {
        // No range check is made on the count in this layer, and the same holds for takeItems; the
        // count reaches SequenceOperations exactly as given.
        return SequenceOperations.dropItems(sequence, i);
    }

    public static Sequence filterItems(Sequence sequence, Function1 function1) {
        return SequenceOperations.filterItems(sequence, function1);
    }

    public static Sequence filterNotNullItems(Sequence sequence) {
        return SequenceOperations.filterNotNullItems(sequence);
    }

    public static Object firstItem(Sequence sequence) {
        // What happens on an empty sequence is left wholly to SequenceOperations, as it is for
        // singleItem with empty or multi-item input.
        return SequenceOperations.firstItem(sequence);
    }

    public static String joinToString(Sequence sequence, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        // All nine arguments, including the trailing int and Object, go through in the same order,
        // so a caller must match SequenceOperations' parameter order exactly.
        return SequenceOperations.joinToString(sequence, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    public static Object singleItem(Sequence sequence) {
        return SequenceOperations.singleItem(sequence);
    }

    public static Sequence mapItems(Sequence sequence, Function1 function1) {
        return SequenceOperations.mapItems(sequence, function1);
    }

    public static Sequence mapNotNullItems(Sequence sequence, Function1 function1) {
        return SequenceOperations.mapNotNullItems(sequence, function1);
    }

    public static Sequence takeItems(Sequence sequence, int i) {
        return SequenceOperations.takeItems(sequence, i);
    }

    public static Sequence takeWhileItems(Sequence sequence, Function1 function1) {
        return SequenceOperations.takeWhileItems(sequence, function1);
    }
}
