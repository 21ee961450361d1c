package app.compat.ripple;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Helpers for ripple drawables.
 */
public abstract class RippleCompat {

	/**
	 * Sets a fixed radius for the ripple.
	 * 
	 * @param layer Ripple drawable
	 * @param radius Radius
	 */
	public static void setRippleRadius(RippleDrawable layer, int radius) {
		// RippleDrawable.setRadius exists only from API level 23.
		layer.setRadius(radius);
	}

	/**
	 * Creates a color filter from the tint color for the drawable's current
	 * state.
	 * 
	 * @param d Drawable whose state selects the tint color
	 * @param tint Tint color pallet, can be null
	 * @param mode Tint mode, can be null
	 * 
	 * @return Color filter instance, or null if tint or mode is null.
	 */
	public static PorterDuffColorFilter createTintFilter(Drawable d, ColorStateList tint, PorterDuff.Mode mode) {
		if (tint != null && mode != null) {
			// A state with no matching entry gets 0, fully transparent. d must be non-null when
			// tint and mode are given.
			int color = tint.getColorForState(d.getState(), 0);
			return new PorterDuffColorFilter(color, mode);
		}

		return null;
	}
}
