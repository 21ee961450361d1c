/*
 * Converts the display size into a grid count of dp-sized cells and keeps it in static fields.
 * computeScreenSize divides the screen width, and the height minus a 40 dp band, by scale
 * converted to pixels. updateScreenSize stores that result in screenWidth and screenHeight.
 */
package app.data;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class ScreenMetrics {
  public static float baseScale;
  public static float scale;
  public static int screenHeight;
  public static int screenWidth;

  public static Point computeScreenSize(Context context) {
    Point size = new Point();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // scale is a cell size in dp.
    int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, metrics);
    // Reserves 40 dp of height before dividing. Example: at density 2, 33.4 dp becomes 66 px and
    // the pad is 80 px, so 1080x1920 gives 16 columns and 27 rows.
    int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0F + 40.0F, metrics);
    size.x = metrics.widthPixels / px;
    size.y = (metrics.heightPixels - pad) / px;
    return size;
  }

  public static void updateScreenSize(Context context) {
    Point size = computeScreenSize(context);
    screenHeight = size.y;
    screenWidth = size.x;
  }

  public static int dpToPx(Context context, float dp) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
  }

  static {
    // scale starts equal to baseScale.
    baseScale = 33.4F;
    scale = baseScale;
  }
}
