/*
 * Pairs a coroutine context with a throwable: lookups, folding and key removal all answer from the
 * wrapped context, so the throwable is seen only by code reading the exception field.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Context that delegates every operation to another context and carries an exception alongside it.
 */
public final class FailedContext implements CoroutineContext {
    public final Throwable exception;

    public FailedContext(Throwable exception, CoroutineContext delegate) {
        this.delegate = delegate;
        this.exception = exception;
    }


    @Override
    public Object fold(Object initial, Function2 operation) {
        return delegate.fold(initial, operation);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return delegate.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return delegate.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Returns the delegate's combined context, which no longer carries this wrapper or its
        // exception; minusKey behaves the same way.
        return delegate.plus(context);
    }

    private final CoroutineContext delegate;
}
