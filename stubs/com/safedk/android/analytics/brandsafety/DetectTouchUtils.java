package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

/** Stand-in for SafeDK's touch instrumentation: records the touch in android.util.Log. */
public final class DetectTouchUtils {

	private DetectTouchUtils() {
	}

	public static void activityOnTouch(String sdkPackage, MotionEvent event) {
		Log.v("SafeDK", sdkPackage + " touch " + MotionEvent.actionToString(event.getActionMasked()));
	}
}
