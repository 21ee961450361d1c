package ca;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the cross-promotion ("our ads") helper: it has no creative and opens nothing. */
public class Spinner {

	public void resume() {
		Log.d("Spinner", "resume: no cross-promotion");
	}

	public static void showOurAds(Activity activity) {
		Log.d("Spinner", "our ads: none");
	}
}
