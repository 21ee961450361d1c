package ignite.log;

import android.util.Log;

/** Stand-in for Fyber's logger: writes the formatted message to android.util.Log. */
public final class Logger2 {

	private Logger2() {
	}

	public static void warn(String format, Object... args) {
		Log.w("Ignite", String.format(format, args));
	}
}
