package adcache;

import adconfig.AdUnitConfig;

/** Stand-in for the SCAR ad cache. */
public class AdCache {

	public AdCache(AdUnitConfig config) {
	}
}
