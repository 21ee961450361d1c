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

import adload.AdLoadListener;
import adload.AdPlacement;

import adconfig.AdUnitConfig;

import adstore.AdConfiguration;

import adloaders.BannerLoader;
import adloaders.InterstitialLoader;
import adloaders.RewardedLoader;

import app.ads.query.AdSettingsWrapper;

public class UnityAdsAdapter extends k_2 implements f_2 {
   private AdConfiguration config;

   public UnityAdsAdapter(d_2 manager, String gameId) {
      super(manager);
      this.config = new AdConfiguration(new AdUnitConfig(gameId));
      this.a = new AdSettingsWrapper(this.config);
   }

   @Override
   public void d(Context context, RelativeLayout bannerRoot, AdPlacement placement, int width, int height, g_2 listener) {
      final BannerLoader loader = new BannerLoader(context, bannerRoot, this.config, placement, width, height, this.d, listener);
      l_2.a(new Runnable() {
         @Override
         public void run() {
            loader.load((AdLoadListener)null);
         }
      });
   }

   @Override
   public void e(Context context, AdPlacement placement, i listener) {
      final InterstitialLoader loader = new InterstitialLoader(context, this.config, placement, this.d, listener);
      l_2.a(new Runnable() {
         @Override
         public void run() {
            loader.load(new AdLoadListener() {
               @Override
               public void onAdLoaded() {
                  UnityAdsAdapter.this.b.put(placement.getPlacementId(), loader);
               }
            });
         }
      });
   }

   @Override
   public void g(Context context, AdPlacement placement, h_2 listener) {
      final RewardedLoader loader = new RewardedLoader(context, this.config, placement, this.d, listener);
      l_2.a(new Runnable() {
         @Override
         public void run() {
            loader.load(new AdLoadListener() {
               @Override
               public void onAdLoaded() {
                  UnityAdsAdapter.this.b.put(placement.getPlacementId(), loader);
               }
            });
         }
      });
   }
}
