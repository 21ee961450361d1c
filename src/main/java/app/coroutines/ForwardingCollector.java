/*
 * Collector that pushes every emitted value into a send channel, so collecting a flow with it
 * feeds the channel.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class ForwardingCollector implements FlowCollector {
    private final SendChannel channel;
    public ForwardingCollector(SendChannel channel) { this.channel = channel; }
    @Override
    public Object emit(Object value, Continuation continuation) {
        // The caller's continuation goes to send, so a suspended send resumes emit's caller
        // directly.
        Object result = channel.send(value, continuation);
        // Pass suspension through, otherwise report completion
        return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
    }
}
