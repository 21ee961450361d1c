/*
 * Builds one-key JSON texts for the toggle events; for example, soundToggleParams(true) returns
 * {"sound":true}.
 */
package analytics;

/**
 * JSON parameters of the settings-toggle events.
 */
public final class AnalyticsParams {

	private AnalyticsParams() {
	}

	public static String soundToggleParams(boolean on) {
		return "{\"sound\":" + on + "}";
	}

	public static String vibroToggleParams(boolean on) {
		return "{\"vibro\":" + on + "}";
	}
}
