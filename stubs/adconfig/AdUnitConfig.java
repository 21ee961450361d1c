package adconfig;

/** Stand-in for the SCAR ad unit settings. */
public class AdUnitConfig {

	public AdUnitConfig(String adUnit) {
	}
}
