package app.archive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Runs submitted work one after another on the given executor.
 */
public class BackgroundWorker {

	private final Executor executor;

	private Task lastTask = Tasks.forResult(null);

	private final Object lock = new Object();

	private final ThreadLocal backgroundFlag = new ThreadLocal();

	/**
	 * New instance.
	 *
	 * @param executor The single-threaded executor to be used by this
	 */
	public BackgroundWorker(Executor executor) {
		this.executor = executor;

		// Queued before any work, so the executor thread is flagged before submitted tasks run.
		// This holds only for a single-threaded executor.
		executor.execute(new Runnable() {

			public void run() {
				backgroundFlag.set(true);
			}
		});
	}

	/**
	 * Creates a no-op continuation, so that a failed task does not break the
	 * chain of later tasks.
	 */
	private Task chain(Task task) {
		// Drops the task's result or failure so the next submission still runs.
		return task.continueWith(executor, new Continuation() {
			public Void then(Task task) {
				return null;
			}
		});
	}

	private boolean isOnBackgroundThread() {
		return Boolean.TRUE.equals(backgroundFlag.get());
	}

	private Continuation toContinuation(final Callable callable) {
		return new Continuation() {

			public Object then(Task task) throws Exception {
				return callable.call();
			}
		};
	}

	/**
	 * Checks that the calling thread is the thread of the {@link #executor}.
	 * Throws an exception when not the case.
	 */
	public void checkBackgroundThread() {
		if (!isOnBackgroundThread()) {
			throw new IllegalStateException(
					"Not running on background worker thread as intended."
				);
		}
	}

	/**
	 * Returns the actual executor being used by the worker.
	 */
	public Executor getExecutor() {
		return executor;
	}

	/**
	 * Schedule a task to run after all previously submitted tasks have
	 * completed.
	 */
	public Task submit(Callable callable) {
		// The lock makes reading and replacing lastTask one step, so concurrent submits keep a
		// single order.
		synchronized (lock) {
			Task task = lastTask.continueWith(executor, toContinuation(callable));
			// Callers get the real task with its failure; the chain continues from the task that
			// drops it.
			lastTask = chain(task);
			return task;
		}
	}

	/**
	 * Schedule a task to run after all previously submitted tasks have
	 * completed.
	 */
	public Task submitTask(Callable callable) {
		synchronized (lock) {
			// The callable must return a Task, and later work waits for that Task to finish too.
			Task task = lastTask.continueWithTask(executor, toContinuation(callable));
			lastTask = chain(task);
			return task;
		}
	}
}
