package com.safedk.android.internal;

import android.app.Application;
import android.util.Log;

/** Stand-in for SafeDK's application hook: records the call in android.util.Log. */
public final class DexBridge {

	private DexBridge() {
	}

	public static void appClassOnCreateBefore(Application application) {
		Log.d("SafeDK", "appClassOnCreateBefore " + application.getClass().getName());
	}
}
