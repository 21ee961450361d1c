/*
 * Forwards interstitial events to an InterstitialSmashListener: each static method makes one call
 * to the listener callback of the same name and ignores the metadata map. Failure methods pass
 * their IronSourceError through untouched, and the rest take no payload. No state is kept, so call
 * order is left to the caller and the listener.
 */
package ads.callbacks;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;

import java.util.Map;

// Event dispatchers for interstitial SmashListener callbacks
public abstract class InterstitialEvents {

    // Event dispatcher methods for interstitial SmashListener callbacks
    public static void dispatchInterstitialClicked(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialAdClicked(); }

    public static void dispatchInterstitialClosed(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialAdClosed(); }

    /**
     * The load-failure error is handed to onInterstitialAdLoadFailed as given.
     */
    public static void dispatchInterstitialLoadFailed(InterstitialSmashListener listener, IronSourceError error, Map metadata) { listener.onInterstitialAdLoadFailed(error); }

    public static void dispatchInterstitialOpened(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialAdOpened(); }

    public static void dispatchInterstitialReady(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialAdReady(); }

    /**
     * Show failures go through a separate callback from load failures, each carrying its own
     * error.
     */
    public static void dispatchInterstitialShowFailed(InterstitialSmashListener listener, IronSourceError error, Map metadata) { listener.onInterstitialAdShowFailed(error); }

    public static void dispatchInterstitialShowSucceeded(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialAdShowSucceeded(); }

    public static void dispatchInterstitialVisible(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialAdVisible(); }

    public static void dispatchInterstitialInitFailed(InterstitialSmashListener listener, IronSourceError error, Map metadata) { listener.onInterstitialInitFailed(error); }

    public static void dispatchInterstitialInitSuccess(InterstitialSmashListener listener, Map metadata) { listener.onInterstitialInitSuccess(); }


}
