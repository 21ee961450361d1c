package adloader;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

import adcache.AdCache;
import admodel.AdLoadListener;

/** Stand-in for the SCAR banner loader: a blank ad that loads at once. */
public class BannerAdLoader implements d7.a_2 {

	public BannerAdLoader(Context context, RelativeLayout container, AdCache cache, d7.c_2 placement,
			int width, int height, d_2 errorHandler, g_2 listener) {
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
