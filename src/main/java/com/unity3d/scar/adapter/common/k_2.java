/*
 * Partial base for f_2 that forwards a, b and c unchanged to the object in field a, and shows ads
 * kept in map b, keyed by ad hash. Field a is never assigned here, so a subclass must set it
 * before those three calls run. Map b is also only read here and must be filled elsewhere. Showing
 * records the chosen ad in field c and passes a Runnable that calls show to l_2.a.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class k_2 implements f_2 {
    protected e7.c_2 a;
    /**
     * ConcurrentHashMap rejects null keys, so calling f with a null adHash throws instead of
     * reaching the error branch.
     */
    protected Map b = new ConcurrentHashMap();
    protected d7.a_2 c;
    protected d_2 d;

    public k_2(d_2 d) {
        this.d = d;
    }

    @Override
    public void a(Context context, boolean auto, e7.b_2 listener) {
        a.a(context, auto, listener);
    }

    @Override
    public void b(Context context, List list, e7.b_2 listener) {
        a.b(context, list, listener);
    }

    @Override
    public void c(Context context, String appId, d7.d_2 info, e7.b_2 listener) {
        a.c(context, appId, info, listener);
    }

    // Shows the ad stored under the placement id, or reports an error when none is loaded
    @Override
    public void f(final Activity activity, String appId, String adHash) {
        // A placement never stored in b, or stored under a different hash, yields null here.
        final d7.a_2 ad = (d7.a_2) b.get(adHash);
        if (ad == null) {
            d.handleError(b_2.f(adHash,
                    appId, "Could not find ad for placement '" + adHash + "'."));
            return;
        }
        // The Runnable reads field c when it runs, not the local ad, so it shows whatever c holds
        // at that moment.
        c = ad;
        l_2.a(new Runnable() {
            @Override
            public void run() {
                c.show(activity);
            }
        });
    }
}
