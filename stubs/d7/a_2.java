package d7;

import android.app.Activity;

/** Stand-in for a loaded SCAR ad. */
public interface a_2 {
	void show(Activity activity);
}
