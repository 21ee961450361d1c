package app.sequence;

import java.util.Iterator;

import app.coroutine.Continuation;
import app.coroutine.markers.SuspendMarkers;
import app.text.CharStrings;

/**
 * Subclasses supply emitAll and emit; collect drives a whole source through emitAll.
 */
public abstract class Collector {

    public final Object collect(Traversable source, Continuation cont) {
        Object result = emitAll(source.iterator(), cont);
        // A suspended result is handed back unchanged
        if (result == SuspendMarkers.suspended()) return result;
        // Any other emitAll result is discarded; completion always yields CharStrings.INSTANCE.
        return CharStrings.INSTANCE;
    }

    public abstract Object emitAll(Iterator iterator, Continuation cont);

    public abstract Object emit(Object element, Continuation cont);
}
