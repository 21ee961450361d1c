package app.coroutines;

import core.Unit;
import coroutines.Continuation;
import flow.FlowCollector;

public final class NoOpCollector implements FlowCollector  {
    public static final NoOpCollector INSTANCE = new NoOpCollector();
    private NoOpCollector() {}
    @Override
    public Object emit(Object value, Continuation continuation) { return Unit.INSTANCE; }
}
