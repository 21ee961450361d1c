package com.unity3d.scar.adapter.common;

/** Stand-in for the SCAR adapter's error handler, which the ad SDK hands in. */
public interface d_2 {
	void handleError(b_2 error);
}
