package app.sink;

import java.io.EOFException;
import java.io.IOException;

import kotlin.jvm.functions.Function1;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * A forwarding sink that hands IOExceptions thrown by the wrapped sink to a handler instead of
 * throwing them.
 *
 * <p>Once an error has occurred, further writes are discarded.
 */
public final class ErrorSwallowingSink extends ForwardingSink {
    private boolean failed;
    private final Function1 errorHandler;

    /** Creates a new error-swallowing sink that forwards to {@code delegate} and reports errors to {@code handler}. */
    public ErrorSwallowingSink(Sink delegate, Function1 handler) {
        super(delegate);
        errorHandler = handler;
    }

    /**
     * Declares only EOFException, so IOExceptions from the delegate must be caught here.
     */
    @Override public void write(Buffer source, long byteCount) throws EOFException {
        if (failed) {
            // Skipping consumes the bytes, so the caller sees them as written although they are
            // dropped.
            source.skip(byteCount);
            return;
        }

        try {
            super.write(source, byteCount);
        } catch (IOException e) {
            // Set before the handler runs, so later writes are dropped even if the handler throws.
            failed = true;
            errorHandler.invoke(e);
        }
    }

    /**
     * Flush and close still reach the delegate after a failure; each new error is reported again.
     */
    @Override public void flush() {
        try {
            super.flush();
        } catch (IOException e) {
            failed = true;
            errorHandler.invoke(e);
        }
    }

    @Override public void close() {
        try {
            super.close();
        } catch (IOException e) {
            failed = true;
            errorHandler.invoke(e);
        }
    }
}
