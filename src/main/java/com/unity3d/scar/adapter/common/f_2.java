/*
 * Declares seven operations, each taking an Android Context or Activity and most taking a listener
 * or callback; k_2 implements four of them.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * f_2 is implemented by k_2, which forwards a, b and c and shows stored ads in f.
 */
public interface f_2 {
    void a(Context context, boolean auto, e7.b_2 listener);
    void b(Context context, List list, e7.b_2 listener);
    void c(Context context, String appId, d7.d_2 info, e7.b_2 listener);
    void f(Activity activity, String appId, String adHash);
    void e(Context context, d7.c_2 placement, i callback);
    void g(Context context, d7.c_2 placement, h_2 callback);
    void d(Context context, RelativeLayout layout, d7.c_2 placement, int width, int height, g_2 listener);
}
