package e7;

import android.content.Context;

import java.util.List;

/** Stand-in for the SCAR adapter's signals collector. */
public interface c_2 {
	void a(Context context, boolean auto, b_2 listener);

	void b(Context context, List list, b_2 listener);

	void c(Context context, String appId, d7.d_2 info, b_2 listener);
}
