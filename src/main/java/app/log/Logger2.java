package app.log;

import android.util.Log;

public abstract class Logger2 {

	public static void verbose(String tag, String str) {
		// Levels 2 and 5 are Log.VERBOSE and Log.WARN.
		if (Log.isLoggable(tag, 2)) {
		}
	}

	public static void warn(String tag, String str) {
		if (Log.isLoggable(tag, 5)) {
		}
	}
}
