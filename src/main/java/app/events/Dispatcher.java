package app.events;

/**
 * Shows an interstitial through the host, then runs the caller's continuation.
 */
public class Dispatcher {

	private final Lifecycle host;

	private Dispatcher(Lifecycle host) {
		this.host = host;
	}

	public static Dispatcher of(Lifecycle host) {
		return new Dispatcher(host);
	}

	public static Dispatcher forCallbacks(Lifecycle host) {
		return of(host);
	}

	/** A null runnable only shows the ad. */
	public void post(Runnable runnable, String placement) {
		host.showInterstitial(runnable, placement);
	}

	public void show(Runnable runnable, String placement) {
		post(runnable, placement);
	}
}
