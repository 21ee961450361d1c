package app.ads.applovin;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's wrapper of the ad network: no ad is ever shown. An interstitial request
 * runs the caller's continuation at once; a rewarded request serves a blank ad that completes at
 * once and runs the reward callback; banners only record that they are shown.
 */
public final class AdsManager {

	private static final String TAG = "AdsManager";

	private static AdsManager instance;
	private static boolean resumePending;

	/** Reward kinds that callers name as placements. */
	public enum RewardType {
		Hint, Revive, CoinX1, CoinX2, reset, CHAIN_CUBE_3D, LINK_2248_ORIGINAL
	}

	private AdsManager() {
	}

	public static synchronized AdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	/** Marks that the next return to the start screen may show an app-open ad. */
	public static void setResumePending(boolean pending) {
		resumePending = pending;
	}

	/** Consumes the pending resume; no app-open ad is shown. */
	public void handleResume() {
		if (resumePending) {
			Log.d(TAG, "resume: no ad");
		}
		resumePending = false;
	}

	/** Runs the continuation at once and reports that no interstitial was shown. */
	public boolean showInterstitial(Runnable continuation, String gameType, String placement) {
		Log.d(TAG, "interstitial " + gameType + " " + placement + ": no ad");
		if (continuation != null) {
			continuation.run();
		}
		return false;
	}

	public boolean tryShowInterstitial(Runnable continuation, String gameType, String placement) {
		return showInterstitial(continuation, gameType, placement);
	}

	public boolean isInterstitialReady() {
		return false;
	}

	public static boolean isRewardedReady() {
		return true;
	}

	/** Serves a blank rewarded ad: it completes at once and runs the reward callback. */
	public void showRewarded(Object failure, Runnable reward, String gameType, String placement) {
		Log.d(TAG, "rewarded " + gameType + " " + placement + ": completed");
		if (reward != null) {
			reward.run();
		}
	}

	public void showBanner() {
		Log.d(TAG, "banner shown");
	}

	public void hideBanner() {
		Log.d(TAG, "banner hidden");
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	/** A subscription removes ads; with no ads shown there is nothing to update. */
	public static void refreshSubscriptionState() {
		Log.d(TAG, "subscription state refreshed");
	}
}
