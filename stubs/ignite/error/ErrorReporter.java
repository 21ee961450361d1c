package ignite.error;

import android.util.Log;

/** Stand-in for Fyber's error reporter: writes the error to android.util.Log. */
public final class ErrorReporter {

	private ErrorReporter() {
	}

	public static void report(ErrorCode code, Throwable t) {
		Log.e("Ignite", code.name(), t);
	}
}
