package androidx.compose.runtime;

import kotlin.coroutines.CoroutineContext;

/** Stand-in for Compose's frame clock; X7 is its coroutine context key. */
public interface MonotonicFrameClock extends CoroutineContext.Element {
	CoroutineContext.Key<MonotonicFrameClock> X7 = new CoroutineContext.Key<MonotonicFrameClock>() {
	};
}
