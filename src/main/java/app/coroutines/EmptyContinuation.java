/*
 * Shared continuation with an empty context that ignores whatever it is resumed with.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

final class EmptyContinuation implements Continuation {
    public static final app.coroutines.EmptyContinuation INSTANCE = new app.coroutines.EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    @Override
    public CoroutineContext getContext() { return emptyContext; }

    /**
     * Discards the result, success or failure alike, so an exception delivered here goes
     * unreported.
     */
    @Override
    public void resumeWith(Object result) {}
    private EmptyContinuation() {}
}
