package jobs;

/**
 * A handler that a Job calls when it completes, or already when it is cancelling if isCancellable.
 */
public abstract class DisposableHandle {
   public abstract boolean isCancellable();

   public abstract void cancel(Throwable cause);
}
