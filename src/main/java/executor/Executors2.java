package executor;

import java.util.concurrent.Executor;

/**
 * Provides a {@link DirectExecutor} that runs tasks synchronously on the calling thread.
 */
public abstract class Executors2 {

    public static Executor directExecutor() {
        return DirectExecutor.INSTANCE;
    }

    private enum DirectExecutor implements Executor {
        INSTANCE;

        @Override
        public void execute(Runnable r) {
            // Runs inline on the caller's thread, so any exception from r propagates out of
            // execute.
            r.run();
        }
    }
}
