/*
 * Builds banner, interstitial and rewarded ad loaders over one AdCache that is created from the ad
 * URI given to the constructor. Methods d, e and g each construct their loader on the calling
 * thread, then pass a Runnable that starts its load to l_2.a. The interstitial and rewarded
 * loaders are put into the inherited b under their placement id once their AdLoadListener reports
 * a load. The banner loader is started with no listener and is not put anywhere.
 */
package scar;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import admodel.AdLoadListener;

import adconfig.AdUnitConfig;

import adcache.AdCache;

import adloader.BannerAdLoader;
import adloader.InterstitialAdLoader;
import adloader.RewardedAdLoader;

import adhandler.ScarAdHandler;

public class ScarAdapter extends k_2 implements f_2 {

    private AdCache adCache;

    public ScarAdapter(d_2 handler, String adUri) {
        super(handler);
        // One AdCache is made per adapter and handed both to the ScarAdHandler below and to every
        // loader built in d, e and g, so they all share the same cache instance.
        adCache = new AdCache(new AdUnitConfig(adUri));
        a = new ScarAdHandler(adCache);
    }

    @Override
    public void d(Context context, final RelativeLayout bannerAdContainer, final d7.c_2 placement, int width, int height, g_2 listener) {
        final BannerAdLoader banner = new BannerAdLoader(
                context,
                bannerAdContainer,
                adCache,
                placement,
                width, height,
                d,
                listener
        );

        l_2.a(new Runnable() {
            @Override
            public void run() {
                // A null listener is passed, so nothing records this banner loader after it loads,
                // unlike the interstitial and rewarded paths.
                banner.loadAd(null);
            }
        });
    }

    @Override
    public void e(Context context, final d7.c_2 placement, i callback) {
        final InterstitialAdLoader interstitial = new InterstitialAdLoader(
                context,
                adCache,
                placement,
                d,
                callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                interstitial.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is stored under its placement id only from inside onAdLoaded;
                        // if that callback never fires, nothing is stored for this placement.
                        ScarAdapter.this.b.put(placement.getPlacementId(), interstitial);
                    }
                });
            }
        });
    }

    @Override
    public void g(Context context, final d7.c_2 placement, h_2 callback) {
        final RewardedAdLoader rewarded = new RewardedAdLoader(
                context,
                adCache,
                placement,
                d,
                callback
        );
        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewarded.loadAd(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.b.put(placement.getPlacementId(), rewarded);
                    }
                });
            }
        });
    }
}
