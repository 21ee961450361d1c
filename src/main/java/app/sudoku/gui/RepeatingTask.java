package app.sudoku.gui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls onTick on the main thread every period between start and stop, until onTick returns true.
 * The tick count and the running time go on across stop and start and through saveState.
 */
public abstract class RepeatingTask {
    private final long period;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int tick;
    /** Running time banked at the last stop; startTime is when the current run began. */
    private long elapsed;
    private long startTime;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (onTick(tick++, elapsed + SystemClock.uptimeMillis() - startTime)) {
                stop();
            } else {
                handler.postDelayed(this, period);
            }
        }
    };

    protected RepeatingTask(long period) {
        this.period = period;
    }

    /** Returns true to stop. */
    protected abstract boolean onTick(int tick, long elapsedMs);

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(runner, period);
    }

    public void stop() {
        if (running) {
            elapsed += SystemClock.uptimeMillis() - startTime;
        }
        running = false;
        handler.removeCallbacks(runner);
    }

    public void saveState(Bundle out) {
        out.putInt("repeating_task_tick", tick);
        out.putLong("repeating_task_elapsed", running ? elapsed + SystemClock.uptimeMillis() - startTime : elapsed);
    }

    public void restoreState(Bundle in) {
        tick = in.getInt("repeating_task_tick");
        elapsed = in.getLong("repeating_task_elapsed");
    }
}
