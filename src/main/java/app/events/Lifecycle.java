package app.events;

/**
 * The host activity's interstitial ads, as a libGDX game asks for them.
 */
public interface Lifecycle {

	void showInterstitial(Runnable callback, String placement, boolean left);

	void showInterstitial(Runnable callback, String placement);

	boolean isInterstitialReady(boolean left);
}
