/*
 * Singleton collector that discards every value and returns Unit immediately, so collecting into
 * it never suspends in emit.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpCollector implements FlowCollector  {
    public static final NoOpCollector INSTANCE = new NoOpCollector();
    private NoOpCollector() {}
    @Override
    public Object emit(Object value, Continuation continuation) { return Unit.INSTANCE; }
}
