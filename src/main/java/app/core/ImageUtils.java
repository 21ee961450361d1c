/*
 * Wraps a Sprite in a scene2d Image of the sprite's size, and resizes sprites to a given width or
 * height while keeping their aspect ratio.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public abstract class ImageUtils {

    /**
     * The image is not touchable by default, so it takes no input.
     */
    public static Image toImage(Sprite sprite) {
        return toImage(sprite, Touchable.disabled);
    }

    public static Image toImage(Sprite sprite, Touchable touchable) {
        Image img = new Image(sprite);
        img.setTouchable(touchable);
        img.setSize(sprite.getWidth(), sprite.getHeight());
        return img;
    }

    public static void fitWidth(Sprite sprite, float width) {
        if (sprite == null) {
            return;
        }
        // The height comes from the width-to-height ratio, so a 200x100 sprite fitted to width 50
        // becomes 50x25.
        float newSpriteHeight = width / (sprite.getWidth() / sprite.getHeight());
        sprite.setSize(width, newSpriteHeight);
    }

    public static void fitHeight(Sprite sprite, float height) {
        if (sprite == null) {
            return;
        }
        // A 200x100 sprite fitted to height 50 gets width 2 * 50 = 100.
        float newSpriteWidth = sprite.getWidth() / sprite.getHeight() * height;
        sprite.setSize(newSpriteWidth, height);
    }
}
