package app.ads.applovin;

import android.content.Context;
import android.util.Log;

/** Stand-in for the app's ad-network wrapper: it never shows an ad; banners are only recorded. */
public class AdsManager {
	private static AdsManager instance;

	public static synchronized AdsManager getInstance(Context context) {
		if (instance == null) instance = new AdsManager();
		return instance;
	}

	public void showBanner() {
		Log.v("AdsManager", "banner shown");
	}
}
