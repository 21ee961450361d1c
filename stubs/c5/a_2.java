package c5;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase's analytics connector: keeps the conditional user properties in memory and
 * reports a fixed limit per origin.
 */
public class a_2 {

	/** A conditional user property: a origin, b name, c value. */
	public static class c_2 {
		public String a;
		public String b;
		public Object c;
	}

	private final int maxUserProperties;
	private final List<c_2> properties = new ArrayList<>();

	public a_2(int maxUserProperties) {
		this.maxUserProperties = maxUserProperties;
	}

	/** Sets a property, replacing one of the same name. */
	public void f(c_2 property) {
		clearConditionalUserProperty(property.b, null, null);
		properties.add(property);
		Log.i("AnalyticsConnector", "set " + property.a + " " + property.b + "=" + property.c);
	}

	/** The properties of an origin whose names start with the prefix, oldest first. */
	public List<c_2> e(String origin, String namePrefix) {
		List<c_2> found = new ArrayList<>();
		for (c_2 property : properties) {
			if (property.a.equals(origin) && property.b.startsWith(namePrefix)) {
				found.add(property);
			}
		}
		return found;
	}

	public int d(String origin) {
		return maxUserProperties;
	}

	public void clearConditionalUserProperty(String name, String clearEventName, Bundle clearEventParams) {
		properties.removeIf(property -> property.b.equals(name));
	}
}
