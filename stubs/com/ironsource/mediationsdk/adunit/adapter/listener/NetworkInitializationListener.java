package com.ironsource.mediationsdk.adunit.adapter.listener;

/** Stand-in for IronSource's network init listener. */
public interface NetworkInitializationListener {
	void onInitFailed(int errorCode, String errorMessage);

	void onInitSuccess();
}
