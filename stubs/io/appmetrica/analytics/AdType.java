package io.appmetrica.analytics;

/** Stand-in for AppMetrica's ad kinds. */
public enum AdType {
	BANNER, INTERSTITIAL, REWARDED, OTHER
}
