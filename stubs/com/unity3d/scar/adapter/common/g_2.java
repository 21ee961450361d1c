package com.unity3d.scar.adapter.common;

/** Stand-in for the SCAR adapter's banner ad listener. */
public interface g_2 {
}
