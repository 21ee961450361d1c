/*
 * Builds and starts ad loaders for banner, interstitial and rewarded placements, and every loader
 * shares one AdCache built from the constructor's game id. Each request builds its loader at once,
 * then passes l_2.a a Runnable that calls loadAd. Interstitial and rewarded loaders are kept in
 * the inherited b under their placement id once their load listener fires. Banner loads pass a
 * null listener, so they are never stored there.
 */
package ads.unity;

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

public class UnityAdsAdapter extends k_2 implements f_2 {
   /**
    * Shared by every loader this adapter creates and by the handler set in the constructor.
    */
   private AdCache config;

   public UnityAdsAdapter(d_2 manager, String gameId) {
      super(manager);
      this.config = new AdCache(new AdUnitConfig(gameId));
      // Runs after config is assigned, because the handler is built from it.
      this.a = new ScarAdHandler(this.config);
   }

   @Override
   public void d(Context context, RelativeLayout bannerRoot, d7.c_2 placement, int width, int height, g_2 listener) {
      final BannerAdLoader loader = new BannerAdLoader(context, bannerRoot, this.config, placement, width, height, this.d, listener);
      l_2.a(new Runnable() {
         @Override
         public void run() {
            loader.loadAd((AdLoadListener)null);
         }
      });
   }

   @Override
   public void e(Context context, d7.c_2 placement, i listener) {
      final InterstitialAdLoader loader = new InterstitialAdLoader(context, this.config, placement, this.d, listener);
      l_2.a(new Runnable() {
         @Override
         public void run() {
            loader.loadAd(new AdLoadListener() {
               @Override
               public void onAdLoaded() {
                  // Runs only when this loader reports a load, so a load that never completes
                  // leaves b unchanged.
                  UnityAdsAdapter.this.b.put(placement.getPlacementId(), loader);
               }
            });
         }
      });
   }

   @Override
   public void g(Context context, d7.c_2 placement, h_2 listener) {
      final RewardedAdLoader loader = new RewardedAdLoader(context, this.config, placement, this.d, listener);
      l_2.a(new Runnable() {
         @Override
         public void run() {
            loader.loadAd(new AdLoadListener() {
               @Override
               public void onAdLoaded() {
                  // Same storing rule as the interstitial path, keyed by placement id.
                  UnityAdsAdapter.this.b.put(placement.getPlacementId(), loader);
               }
            });
         }
      });
   }
}
