/*
 * Decodes two drawable resources into bitmaps and keeps each one in a static field. The first call
 * to each getter decodes the image, and every later call returns that same Bitmap whatever Context
 * is passed.
 */
package app.sudoku.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dalmelix.karavan.sudoku.R;

public abstract class BitmapCache {

  private static Bitmap icon192Bitmap;

  public static Bitmap getIcon192(Context context) {
    // The null check is the only cache test, so if decodeResource returns null because the image
    // cannot be decoded, the next call tries again.
    if (icon192Bitmap == null) {
      icon192Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon192);
    }
    return icon192Bitmap;
  }

  private static Bitmap signMarkBitmap;

  public static Bitmap getSignMark(Context context) {
    if (signMarkBitmap == null) {
      signMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sign_mark);
    }
    return signMarkBitmap;
  }

}
