package app.coroutine;

import continuation.Box;

import core.CharStrings;
import core.SettingsStore;
import core.Slot;

import dispatch.CoroutineUtils;

import function.ReceiverFunction;

import intrinsics.Intrinsics;

/**
 * Starts coroutines by resuming their intercepted continuation. If starting fails, the completion is
 * resumed with the failure and the throwable is rethrown.
 */
public abstract class CoroutineStarter {
   /**
    * The completion hears about the failure before the throwable reaches the caller, so both see
    * it.
    */
   private static void resumeWithException(Box completion, Throwable e) {
      SettingsStore.Companion companion = SettingsStore.Companion;
      completion.resumeWith(SettingsStore.wrap(Slot.failure(e)));
      throw sneakyThrow(e);
   }

   /**
    * Any throwable from intercepting or from the first resume goes to the completion and is then
    * rethrown.
    */
   public static final void startCoroutine(Box continuation, Box completion) {
      try {
         continuation = Intrinsics.intercepted(continuation);
         SettingsStore.Companion companion = SettingsStore.Companion;
         CoroutineUtils.resumeWith(continuation, SettingsStore.wrap(CharStrings.INSTANCE));
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   public static final void startCoroutineWithReceiver(ReceiverFunction block, Object receiver, Box completion) {
      try {
         // The coroutine is created from the block, receiver and completion, intercepted, and then
         // resumed once.
         Box continuation = Intrinsics.intercepted(Intrinsics.createCoroutineUnintercepted(block, receiver, completion));
         SettingsStore.Companion companion = SettingsStore.Companion;
         CoroutineUtils.resumeWith(continuation, SettingsStore.wrap(CharStrings.INSTANCE));
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as an unchecked type at the call site, so checked throwables pass
      // undeclared. The return type only lets callers write throw.
      throw (T) thrown;
   }
}
