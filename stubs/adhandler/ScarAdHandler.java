package adhandler;

import android.content.Context;

import java.util.List;

import adcache.AdCache;

/** Stand-in for the SCAR signals handler: with no ad network here, no signals are collected. */
public class ScarAdHandler implements e7.c_2 {

	public ScarAdHandler(AdCache cache) {
	}

	@Override
	public void a(Context context, boolean auto, e7.b_2 listener) {
	}

	@Override
	public void b(Context context, List list, e7.b_2 listener) {
	}

	@Override
	public void c(Context context, String appId, d7.d_2 info, e7.b_2 listener) {
	}
}
