/*
 * Scope coroutine that accepts a ChildCancelledException as handled without cancelling itself; any
 * other throwable goes to cancelImpl, whose answer decides whether it counts as handled.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import internal.ScopeCoroutine;
import kotlinx.coroutines.flow.internal.ChildCancelledException;

final class FlowChildJob extends ScopeCoroutine {
    public FlowChildJob(CoroutineContext context, Continuation completion) {
        super(context, completion);
    }

    @Override
    public boolean handlesException(Throwable t) {
        if (t instanceof ChildCancelledException) {
            return true;
        }
        return cancelImpl(t);
    }
}
