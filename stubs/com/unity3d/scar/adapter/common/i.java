package com.unity3d.scar.adapter.common;

/** Stand-in for the SCAR adapter's interstitial ad listener. */
public interface i {
}
