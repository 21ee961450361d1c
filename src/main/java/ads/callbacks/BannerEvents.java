/*
 * Forwards banner events to a BannerSmashListener: each static method calls the one listener
 * callback matching its name, passing on any error, view or layout parameters, and ignores the
 * metadata map. No state is kept, so the methods can be called in any order and the listener
 * decides what each event means.
 */
package ads.callbacks;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;

import java.util.Map;

// Event dispatchers for banner SmashListener callbacks
public abstract class BannerEvents {

    // Event dispatcher methods for banner SmashListener callbacks
    public static void dispatchBannerClicked(BannerSmashListener listener, Map metadata) { listener.onBannerAdClicked(); }

    public static void dispatchBannerLeftApplication(BannerSmashListener listener, Map metadata) { listener.onBannerAdLeftApplication(); }

    public static void dispatchBannerLoadFailed(BannerSmashListener listener, IronSourceError error, Map metadata) { listener.onBannerAdLoadFailed(error); }

    /**
     * The view and its layout parameters reach onBannerAdLoaded unchanged.
     */
    public static void dispatchBannerLoaded(BannerSmashListener listener, View view, FrameLayout.LayoutParams layoutParams, Map metadata) { listener.onBannerAdLoaded(view, layoutParams); }

    public static void dispatchBannerScreenDismissed(BannerSmashListener listener, Map metadata) { listener.onBannerAdScreenDismissed(); }

    public static void dispatchBannerScreenPresented(BannerSmashListener listener, Map metadata) { listener.onBannerAdScreenPresented(); }

    public static void dispatchBannerShown(BannerSmashListener listener, Map metadata) { listener.onBannerAdShown(); }

    /**
     * The error goes to onBannerInitFailed as given; metadata plays no part.
     */
    public static void dispatchBannerInitFailed(BannerSmashListener listener, IronSourceError error, Map metadata) { listener.onBannerInitFailed(error); }

    public static void dispatchBannerInitSuccess(BannerSmashListener listener, Map metadata) { listener.onBannerInitSuccess(); }


}
