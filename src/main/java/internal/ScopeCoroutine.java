package internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * kotlinx's ScopeCoroutine under the member names the code uses: a cancelled child is handed to
 * handlesException, and cancelImpl is the library's module-internal cancel.
 */
public class ScopeCoroutine extends kotlinx.coroutines.internal.ScopeCoroutine {
    public ScopeCoroutine(CoroutineContext context, Continuation completion) {
        super(context, completion);
    }

    @Override
    public final boolean childCancelled(Throwable cause) {
        return handlesException(cause);
    }

    public boolean handlesException(Throwable cause) {
        return super.childCancelled(cause);
    }

    protected final boolean cancelImpl(Throwable cause) {
        return cancelImpl$kotlinx_coroutines_core(cause);
    }
}
