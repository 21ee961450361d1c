package adloader;

import android.app.Activity;
import android.content.Context;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.i;

import adcache.AdCache;
import admodel.AdLoadListener;

/** Stand-in for the SCAR interstitial loader: a blank ad that loads at once. */
public class InterstitialAdLoader implements d7.a_2 {

	public InterstitialAdLoader(Context context, AdCache cache, d7.c_2 placement, d_2 errorHandler, i listener) {
	}

	public void loadAd(AdLoadListener listener) {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	@Override
	public void show(Activity activity) {
	}
}
