package app.coroutines;

import channels.SendChannel;
import core.Unit;
import coroutines.Continuation;
import flow.FlowCollector;
import intrinsics.Intrinsics;

/**
 * Sends each emitted value to the channel, so a suspending send also suspends the emitter.
 */
public final class ForwardingCollector implements FlowCollector {
    private final SendChannel channel;
    public ForwardingCollector(SendChannel channel) { this.channel = channel; }
    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = channel.send(value, continuation);
        // Pass suspension through, otherwise report completion
        return (result == Intrinsics.getCoroutineSuspended()) ? result : Unit.INSTANCE;
    }
}
