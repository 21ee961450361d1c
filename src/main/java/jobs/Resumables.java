/*
 * Static helpers that create kotlinx CompletableDeferred values and complete them from a result
 * object, either as a value or as a failure.
 */
package jobs;

import core.SettingsStore;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public abstract class Resumables {
   /**
    * Completes exceptionally when SettingsStore.exceptionOf finds a throwable in result, otherwise
    * with result itself; returns false if the deferred was already completed.
    */
   public static final boolean resumeResult(CompletableDeferred resumable, Object result) {
      Throwable failure = SettingsStore.exceptionOf(result);
      boolean resumed;
      if (failure == null) {
         resumed = resumable.complete(result);
      } else {
         resumed = resumable.completeExceptionally(failure);
      }

      return resumed;
   }

   public static final CompletableDeferred create(Job parent) {
      CompletableDeferred state = CompletableDeferredKt.CompletableDeferred(parent);
      return state;
   }

   public static CompletableDeferred create$default(Job parent, int mask, Object marker) {
      // Bit 0 of mask set means the parent argument is replaced by null.
      if ((mask & 1) != 0) {
         parent = (Job)null;
      }

      return create(parent);
   }

   public static final CompletableDeferred completedWith(Object result) {
      CompletableDeferred state = CompletableDeferredKt.CompletableDeferred((Job)null);
      state.complete(result);
      return state;
   }
}
