package ignite.thread;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Fyber's main-thread handler. */
public final class MainThread {

	public static final Handler handler = new Handler(Looper.getMainLooper());

	private MainThread() {
	}
}
