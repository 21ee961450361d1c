package jobs;

import kotlin.Unit;
import kotlinx.coroutines.Job;

public abstract class ChildHandles {
   /**
    * Registers the handler on the job; bit 0 of mask sets invokeImmediately to its default, true.
    * The returned handle's dispose removes the handler again.
    */
   public static kotlinx.coroutines.DisposableHandle registerHandler(Job job, boolean invokeImmediately, DisposableHandle handler, int mask, Object marker) {
      if ((mask & 1) != 0) {
         invokeImmediately = true;
      }
      return job.invokeOnCompletion(handler.isCancellable(), invokeImmediately, cause -> {
         handler.cancel(cause);
         return Unit.INSTANCE;
      });
   }
}
