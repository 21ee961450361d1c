package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executor that posts tasks to the main thread.
 */
public enum MainThreadExecutor implements Executor {

    INSTANCE;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        // Returns at once; the task runs later on the main looper, even when called from it.
        handler.post(command);
    }
}
