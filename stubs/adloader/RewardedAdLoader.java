package adloader;

import android.app.Activity;
import android.content.Context;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;

import adcache.AdCache;
import admodel.AdLoadListener;

/** Stand-in for the SCAR rewarded loader: a blank ad that loads at once. */
public class RewardedAdLoader implements d7.a_2 {

	public RewardedAdLoader(Context context, AdCache cache, d7.c_2 placement, d_2 errorHandler, h_2 listener) {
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
