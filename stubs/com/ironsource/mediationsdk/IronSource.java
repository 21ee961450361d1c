package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the IronSource mediation SDK: no interstitial is ever ready. */
public final class IronSource {

	private IronSource() {
	}

	public static boolean isInterstitialReady() {
		return false;
	}

	public static void showInterstitial(String placement) {
		Log.d("IronSource", "interstitial " + placement + ": no ad");
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}
}
