/*
 * Resizes a sprite to a given width while keeping its aspect ratio; a null sprite is ignored.
 */
package app.ui;

import com.badlogic.gdx.graphics.g2d.Sprite;

public abstract class SpriteUtil {
  public static void fitWidth(Sprite sprite, float targetWidth) {
    if (sprite == null) return;
    float width = sprite.getWidth();
    float height = sprite.getHeight();
    float ratio = width / height;
    // Example: a 200x100 sprite fitted to width 50 becomes 50x25.
    float newHeight = targetWidth / ratio;
    sprite.setSize(targetWidth, newHeight);
  }
}
