package admodel;

/** Stand-in for the SCAR ad load listener. */
public interface AdLoadListener {
	void onAdLoaded();
}
