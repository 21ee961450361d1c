package app.sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Subclasses supply emitAll and emit; collect drives a whole source through emitAll.
 */
public abstract class Collector {

    public final Object collect(Traversable source, Continuation cont) {
        Object result = emitAll(source.iterator(), cont);
        // A suspended result is handed back unchanged
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
        // Any other emitAll result is discarded; completion always yields Unit.INSTANCE.
        return Unit.INSTANCE;
    }

    public abstract Object emitAll(Iterator iterator, Continuation cont);

    public abstract Object emit(Object element, Continuation cont);
}
