package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the SCAR adapter's UI-thread runner. */
public final class l_2 {

	private l_2() {
	}

	/** Runs on the main thread: at once when called there, else posted to it. */
	public static void a(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
