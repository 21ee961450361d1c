package divcleanup;

import android.view.ViewGroup;

/** Stand-in for the div UI library's view cleaner: detaches the child views of a div view. */
public final class DivViewCleaner {

	private DivViewCleaner() {
	}

	public static void clean(Object view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).removeAllViews();
		}
	}
}
