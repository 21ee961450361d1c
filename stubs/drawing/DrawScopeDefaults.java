package drawing;

import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.graphics.drawscope.DrawStyle;
import androidx.compose.ui.graphics.drawscope.Fill;

/**
 * Stand-in for Compose's default arguments of DrawScope's circle: each set bit of the mask (1 radius,
 * 2 center, 3 alpha, 4 style, 5 colour filter, 6 blend mode) takes that argument's default.
 */
public final class DrawScopeDefaults {

	private DrawScopeDefaults() {
	}

	public static void drawWithDefaults(DrawScope scope, long color, float radius, long center, float alpha,
			DrawStyle style, ColorFilter colorFilter, int blendMode, int mask, Object marker) {
		if ((mask & 2) != 0) {
			// Sizes and offsets pack two floats: the first in the high bits, the second in the low ones.
			long size = scope.c();
			radius = Math.min(Float.intBitsToFloat((int) (size >> 32)), Float.intBitsToFloat((int) size)) / 2f;
		}
		scope.o0(color, radius, (mask & 4) != 0 ? scope.M0() : center, (mask & 8) != 0 ? 1f : alpha,
				(mask & 16) != 0 ? Fill.INSTANCE : style, (mask & 32) != 0 ? null : colorFilter,
				(mask & 64) != 0 ? DrawScope.b8.a() : blendMode);
	}
}
