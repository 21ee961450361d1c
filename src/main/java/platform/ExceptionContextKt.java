/*
 * Builds a coroutine context from a supervisor job, made a child of the given parent when one is
 * passed, plus an exception handler whose handleException does nothing. Adding the handler with
 * plus replaces any element already stored under the standard handler key.
 */
package platform;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public abstract class ExceptionContextKt {
    public static final CoroutineContext withExceptionHandler(Job parentJob) {
        CoroutineContext context = SupervisorKt.SupervisorJob(parentJob);
        CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key;

        final class ExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
            public ExceptionHandler(CoroutineExceptionHandler.Key key) {
                super(key);
            }

            @Override
            public void handleException(CoroutineContext context, Throwable exception) {
                // Exceptions are ignored
            }
        }

        return context.plus(new ExceptionHandler(key));
    }

    /**
     * Bit 0 of defaultsMask swaps parentJob for null, giving a supervisor with no parent. For
     * example, mask 1 ignores the passed job and mask 0 uses it. The third argument is never read.
     */
    public static CoroutineContext withExceptionHandlerDefaults(Job parentJob, int defaultsMask, Object notUsedDefaultHandler) {
        return withExceptionHandler((defaultsMask & 1) != 0 ? null : parentJob);
    }
}
