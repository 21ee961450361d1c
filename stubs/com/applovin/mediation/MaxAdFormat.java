package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad formats, compared by identity. */
public final class MaxAdFormat {

	public static final MaxAdFormat BANNER = new MaxAdFormat();
	public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat();
	public static final MaxAdFormat REWARDED = new MaxAdFormat();
	public static final MaxAdFormat APP_OPEN = new MaxAdFormat();

	private MaxAdFormat() {
	}
}
