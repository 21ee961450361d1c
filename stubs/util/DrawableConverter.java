package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.image.ScaleCalculator;
import coil.size.Scale;

/** Stand-in for the image loader's drawable-to-bitmap converter. */
public final class DrawableConverter {

	public static final DrawableConverter INSTANCE = new DrawableConverter();

	private DrawableConverter() {
	}

	/**
	 * Draws the drawable into a new bitmap, its intrinsic size scaled to fill or fit the requested
	 * size; a drawable without an intrinsic size takes the requested size.
	 */
	public Bitmap toBitmap(Drawable drawable, int width, int height, Bitmap.Config config, Scale scale) {
		int sourceWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int sourceHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		double multiplier = ScaleCalculator.computeScaleFromInts(sourceWidth, sourceHeight, width, height, scale);
		Bitmap bitmap = Bitmap.createBitmap((int) Math.round(sourceWidth * multiplier),
				(int) Math.round(sourceHeight * multiplier), config);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
