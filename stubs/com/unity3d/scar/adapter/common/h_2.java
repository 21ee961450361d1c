package com.unity3d.scar.adapter.common;

/** Stand-in for the SCAR adapter's rewarded ad listener. */
public interface h_2 {
}
