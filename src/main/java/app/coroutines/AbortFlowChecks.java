package app.coroutines;

import kotlinx.coroutines.flow.internal.AbortFlowException;

/**
 * Rethrows the abort flow exception unless it belongs to the given owner.
 */
public abstract class AbortFlowChecks {
    public static final void rethrowIfForeign(AbortFlowException e, Object owner) {
        // Owner is compared by identity, so an equal but distinct owner still rethrows.
        if (e.owner != owner) throw e;
    }
}
