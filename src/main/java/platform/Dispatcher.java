package platform;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * A coroutine dispatcher made by SchedulerFactory.
 */
public abstract class Dispatcher extends CoroutineDispatcher {
}
