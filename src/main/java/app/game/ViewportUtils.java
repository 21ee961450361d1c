/*
 * Static helpers that create the game's 512 by 1024 virtual viewport, size sprites and wrap them
 * in scene2d images.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public abstract class ViewportUtils {
    public enum AspectMode {
        AspectRatioLikeScreen,
        AspectRatioPersistBackgroundCenter,
        AspectRatioPersistBackgroundTop,
        AspectRatioPersistBackgroundBottom
    }

    public static final AspectMode defaultAspectMode = AspectMode.AspectRatioPersistBackgroundTop;

    /**
     * Every persist-background mode gets a FillViewport, which keeps the aspect ratio and crops
     * the overflow; the top, center and bottom variants are treated alike here. Only
     * AspectRatioLikeScreen reaches the StretchViewport, which stretches to fill the screen.
     */
    public static Viewport createViewport(AspectMode mode) {
        switch (mode) {
            case AspectRatioPersistBackgroundBottom:
            case AspectRatioPersistBackgroundCenter:
            case AspectRatioPersistBackgroundTop:
                return new FillViewport(512.0f, 1024.0f);
            default:
                return new StretchViewport(512.0f, 1024.0f);
        }
    }

    public static Image toImage(Sprite sprite) {
        return toTouchableImage(sprite, Touchable.disabled);
    }

    /**
     * The image takes the sprite's current size, which can differ from its region size once the
     * sprite has been resized.
     */
    public static Image toTouchableImage(Sprite sprite, Touchable touchable) {
        Image image = new Image(sprite);
        image.setTouchable(touchable);
        image.setSize(sprite.getWidth(), sprite.getHeight());
        return image;
    }

    /**
     * Keeps the aspect ratio: a 100 by 50 sprite set to width 200 becomes 200 by 100.
     * setSpriteHeight works the same way, starting from a given height.
     */
    public static void setSpriteWidth(Sprite sprite, float width) {
        if (sprite == null) {
            return;
        }
        float aspect = sprite.getWidth() / sprite.getHeight();
        sprite.setSize(width, width / aspect);
    }

    public static void setSpriteHeight(Sprite sprite, float height) {
        if (sprite == null) {
            return;
        }
        float aspect = sprite.getWidth() / sprite.getHeight();
        sprite.setSize(height * aspect, height);
    }
}
