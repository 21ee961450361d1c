package platform;

import kotlin.coroutines.CoroutineContext;

/**
 * Runs each coroutine on whatever thread resumes it.
 */
final class UnconfinedDispatcher extends Dispatcher {
    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return false;
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        block.run();
    }
}
