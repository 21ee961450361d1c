package com.applovin.mediation;

/** Stand-in for AppLovin MAX's loaded ad, as its revenue report reads it. */
public interface MaxAd {

	MaxAdFormat getFormat();

	double getRevenue();

	String getRevenuePrecision();

	String getNetworkName();

	String getAdUnitId();

	String getCreativeId();
}
