package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for AppMetrica: records each event and ad revenue in android.util.Log. */
public final class AppMetrica {

	static final String TAG = "AppMetrica";

	private AppMetrica() {
	}

	public static void activate(Context context, AppMetricaConfig config) {
		Log.i(TAG, "activated " + config.apiKey);
	}

	public static void enableActivityAutoTracking(Application application) {
	}

	public static void reportEvent(String name) {
		Log.i(TAG, name);
	}

	/** json is the event's parameters as a JSON object text. */
	public static void reportEvent(String name, String json) {
		Log.i(TAG, name + " " + json);
	}

	public static void reportEvent(String name, Map<String, Object> attributes) {
		Log.i(TAG, name + " " + attributes);
	}

	public static IReporter getReporter(Context context, String apiKey) {
		return revenue -> Log.i(TAG, "ad revenue " + revenue);
	}
}
