package ads;

import android.graphics.Bitmap;

/** Stand-in for the cross-promotion creative: there is none, so dialogs use their plain layouts. */
public final class AdAssets {

	private AdAssets() {
	}

	public static Bitmap getBitmap() {
		return null;
	}

	public static String getText() {
		return null;
	}
}
