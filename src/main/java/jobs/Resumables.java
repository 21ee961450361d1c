package jobs;

import store.SettingsStore;

public abstract class Resumables {
   /**
    * Completes normally unless exceptionOf finds a failure in result. Returns whether this call
    * resumed it.
    */
   public static final boolean resumeResult(Resumable resumable, Object result) {
      Throwable failure = SettingsStore.exceptionOf(result);
      boolean resumed;
      if (failure == null) {
         resumed = resumable.complete(result);
      } else {
         resumed = resumable.completeExceptionally(failure);
      }

      return resumed;
   }

   public static final Resumable create(ParentJob parent) {
      ResumableState state = new ResumableState(parent);
      return (Resumable)state;
   }

   /**
    * Bit 1 of mask means the parent was omitted, which gives a parentless Resumable.
    */
   public static Resumable create$default(ParentJob parent, int mask, Object marker) {
      if ((mask & 1) != 0) {
         parent = (ParentJob)null;
      }

      return create(parent);
   }

   public static final Resumable completedWith(Object result) {
      ResumableState state = new ResumableState((ParentJob)null);
      state.complete(result);
      return (Resumable)state;
   }
}
