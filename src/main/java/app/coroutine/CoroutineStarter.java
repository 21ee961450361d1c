/*
 * Starts a coroutine from either an existing continuation or a two-argument block bound to a
 * receiver and the completion. Both entry points intercept the continuation, then resume it with a
 * Unit result wrapped by SettingsStore.wrap through resumeCancellableWith. Both send any startup
 * throwable to the shared resumeWithException.
 */
package app.coroutine;

import core.SettingsStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

/**
 * Starts coroutines by resuming their intercepted continuation. If starting fails, the completion is
 * resumed with the failure and the throwable is rethrown.
 */
public abstract class CoroutineStarter {
   private static void resumeWithException(Continuation completion, Throwable e) {
      SettingsStore.Companion companion = SettingsStore.Companion;
      // The completion sees the failure first; only after that is the throwable raised again to
      // the caller.
      completion.resumeWith(SettingsStore.wrap(ResultKt.createFailure(e)));
      // sneakyThrow raises e itself, so its return value is never used; the throw keyword only
      // gives the method an end with no return path.
      throw sneakyThrow(e);
   }

   public static final void startCoroutine(Continuation continuation, Continuation completion) {
      try {
         // Interception wraps the continuation with the dispatcher from its context, so the first
         // resume runs wherever that dispatcher sends it.
         continuation = IntrinsicsKt.intercepted(continuation);
         SettingsStore.Companion companion = SettingsStore.Companion;
         DispatchedContinuationKt.resumeCancellableWith(continuation, SettingsStore.wrap(Unit.INSTANCE));
      } catch (Throwable e) {
         // A throw from interception or resumption is reported to completion and then rethrown
         // unchanged.
         resumeWithException(completion, e);
      }
   }

   public static final void startCoroutineWithReceiver(Function2 block, Object receiver, Continuation completion) {
      try {
         // The block is bound to receiver and completion to build the coroutine, which is then
         // intercepted like the one in startCoroutine.
         Continuation continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         SettingsStore.Companion companion = SettingsStore.Companion;
         DispatchedContinuationKt.resumeCancellableWith(continuation, SettingsStore.wrap(Unit.INSTANCE));
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the original throwable propagates as it is,
      // checked or not.
      throw (T) thrown;
   }
}
