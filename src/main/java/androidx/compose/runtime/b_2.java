/*
 * Returns the MonotonicFrameClock context key; the clock argument is ignored.
 */
package androidx.compose.runtime;

import kotlin.coroutines.CoroutineContext;

public abstract class b_2 {
   public static CoroutineContext.Key a(MonotonicFrameClock clock) {
      return MonotonicFrameClock.X7;
   }
}
