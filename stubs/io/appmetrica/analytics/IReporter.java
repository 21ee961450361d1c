package io.appmetrica.analytics;

/** Stand-in for AppMetrica's reporter of one API key. */
public interface IReporter {

	void reportAdRevenue(AdRevenue revenue);
}
