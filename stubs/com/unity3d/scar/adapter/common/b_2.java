package com.unity3d.scar.adapter.common;

/** Stand-in for the SCAR adapter's ad error. */
public class b_2 {

	private final String message;

	private b_2(String message) {
		this.message = message;
	}

	/** An error about the ad of a placement. */
	public static b_2 f(String placementId, String queryId, String message) {
		return new b_2(message);
	}

	public String getMessage() {
		return message;
	}
}
