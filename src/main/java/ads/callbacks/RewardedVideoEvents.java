/*
 * Forwards rewarded video events to a RewardedVideoSmashListener: each static method makes a
 * single call to the listener callback it is named after and never reads the metadata map. Errors
 * and the availability flag pass through unchanged, and every other event carries no data. Nothing
 * is stored, so the methods are independent of each other.
 */
package ads.callbacks;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.Map;

// Event dispatchers for rewarded video SmashListener callbacks
public abstract class RewardedVideoEvents {

    // Event dispatcher methods for rewarded video SmashListener callbacks
    public static void dispatchRewardedClicked(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdClicked(); }

    public static void dispatchRewardedClosed(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdClosed(); }

    public static void dispatchRewardedEnded(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdEnded(); }

    public static void dispatchRewardedOpened(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdOpened(); }

    /**
     * Calls onRewardedVideoAdRewarded with no arguments; the metadata map is not passed on.
     */
    public static void dispatchRewarded(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdRewarded(); }

    public static void dispatchRewardedShowFailed(RewardedVideoSmashListener listener, IronSourceError error, Map metadata) { listener.onRewardedVideoAdShowFailed(error); }

    public static void dispatchRewardedStarted(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdStarted(); }

    public static void dispatchRewardedVisible(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoAdVisible(); }

    /**
     * The boolean goes straight to onRewardedVideoAvailabilityChanged, true and false alike.
     */
    public static void dispatchRewardedAvailabilityChanged(RewardedVideoSmashListener listener, boolean available, Map metadata) { listener.onRewardedVideoAvailabilityChanged(available); }

    public static void dispatchRewardedInitFailed(RewardedVideoSmashListener listener, IronSourceError error, Map metadata) { listener.onRewardedVideoInitFailed(error); }

    public static void dispatchRewardedInitSuccess(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoInitSuccess(); }

    /**
     * Load failure and show failure each have their own method; this one reaches
     * onRewardedVideoLoadFailed.
     */
    public static void dispatchRewardedLoadFailed(RewardedVideoSmashListener listener, IronSourceError error, Map metadata) { listener.onRewardedVideoLoadFailed(error); }

    /**
     * Pairs with the load-failure method above, calling onRewardedVideoLoadSuccess with no
     * payload.
     */
    public static void dispatchRewardedLoadSuccess(RewardedVideoSmashListener listener, Map metadata) { listener.onRewardedVideoLoadSuccess(); }

}
