package app.theme;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Utility for maintaining the proportions of an image,
 * so that a sprite doesn't end up looking squished
 * or stretched by scaling.
 */
public abstract class SpriteUtils {
    /**
     * A null sprite is ignored.
     */
    public static void setWidthKeepAspect(Sprite sprite, float desiredWidth) {
        if (sprite == null) return;

        float currentWidth = sprite.getWidth();
        float currentHeight = sprite.getHeight();

        // For example, a 200x100 sprite set to width 50 gives ratio 2 and height 25. A zero height
        // gives height 0 or NaN.
        float aspectRatio = currentWidth / currentHeight;
        float desiredHeight = desiredWidth / aspectRatio;

        sprite.setSize(desiredWidth, desiredHeight);
    }
}
