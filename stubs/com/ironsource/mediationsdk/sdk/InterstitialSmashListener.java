package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for IronSource's interstitial adapter listener. */
public interface InterstitialSmashListener {
	void onInterstitialAdClicked();

	void onInterstitialAdClosed();

	void onInterstitialAdLoadFailed(IronSourceError error);

	void onInterstitialAdOpened();

	void onInterstitialAdReady();

	void onInterstitialAdShowFailed(IronSourceError error);

	void onInterstitialAdShowSucceeded();

	void onInterstitialAdVisible();

	void onInterstitialInitFailed(IronSourceError error);

	void onInterstitialInitSuccess();
}
