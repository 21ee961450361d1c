package util;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.List;

/** Stand-in for the image loader's internal helpers. */
public final class Utils {

	private Utils() {
	}

	/** Vector drawables have no pixels of their own, so they are drawn into a bitmap. */
	public static boolean needsConversion(Drawable drawable) {
		return drawable instanceof VectorDrawable;
	}

	/** A "file:///android_asset/..." Uri. */
	public static boolean isAssetUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && !segments.isEmpty()
				&& "android_asset".equals(segments.get(0));
	}

	/** The MIME type of the path's extension, or null when it has none. */
	public static String getMimeType(MimeTypeMap map, String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot < 0 || dot == path.length() - 1) {
			return null;
		}
		return map.getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
	}
}
