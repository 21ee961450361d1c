package com.fyber.inneractive.sdk.ignite;

/** Stand-in for Fyber's Ignite service description: name, version and whether it is enabled. */
public interface h_2 {
	String d();

	String i();

	boolean j();
}
