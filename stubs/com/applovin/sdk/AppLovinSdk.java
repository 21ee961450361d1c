package com.applovin.sdk;

import android.content.Context;

import java.util.Locale;

/** Stand-in for the AppLovin SDK: its configuration gives the device's country. */
public final class AppLovinSdk {

	private static final AppLovinSdk instance = new AppLovinSdk();

	private AppLovinSdk() {
	}

	public static AppLovinSdk getInstance(Context context) {
		return instance;
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}

	public static final class Configuration {

		public String getCountryCode() {
			return Locale.getDefault().getCountry();
		}
	}
}
