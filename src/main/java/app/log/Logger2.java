/*
 * Checks Android's Log.isLoggable for the tag at the verbose or warn level.
 */
package app.log;

import android.util.Log;

public abstract class Logger2 {

	public static void verbose(String tag, String str) {
		if (Log.isLoggable(tag, Log.VERBOSE)) {
		}
	}

	public static void warn(String tag, String str) {
		if (Log.isLoggable(tag, Log.WARN)) {
		}
	}
}
