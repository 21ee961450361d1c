/*
 * Integer counter exposed as a state flow that replays its latest value, with reads and delta
 * updates done under the object's lock so two tryAdd calls cannot emit from the same old value.
 */
package app.coroutines;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.StateFlow;

final class CounterStateFlow extends SharedFlowImpl implements StateFlow {
    public CounterStateFlow(int initialValue) {
        super(1, Integer.MAX_VALUE, BufferOverflow.DROP_OLDEST);
        tryEmit(initialValue);
    }

    @Override
    public Integer getValue() {
        synchronized (this) {
            return ((Number) getLastReplayedLocked()).intValue();
        }
    }

    public final boolean tryAdd(int delta) {
        synchronized (this) {
            return tryEmit(((Number) getLastReplayedLocked()).intValue() + delta);
        }
    }
}
