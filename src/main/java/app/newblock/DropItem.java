/*
 * Holds one randomly chosen collectible drop, which is either a bomb or a gem, together with its
 * sprite. spawn picks the type, chooses a sprite name from the type and the configured UI style,
 * and sizes it; type and sprite stay null until spawn is first called.
 */
package app.newblock;

import app.game.AssetCache;
import app.game.GameConfig;
import app.game.ViewportUtils;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.Random;

public class DropItem {
    private DropType type;
    private Sprite sprite;

    public Sprite getSprite() {
        return sprite;
    }

    public DropType getType() {
        return type;
    }

    public void spawn(Random random, float size) {
        // nextInt(100) returns 0 to 99, so 0 to 49 gives a bomb and 50 to 99 gives a gem, an even
        // chance each.
        if (random.nextInt(100) < 50) {
            this.type = DropType.Bomb;
        } else {
            this.type = DropType.Gem;
        }

        String spriteName;
        if (DropType.Magnet.equals(type)) {
            spriteName = "Magnet";
        } else {
            if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
                spriteName = type == DropType.Bomb ? "BombTwo" : "Heart2";
            } else {
                spriteName = type == DropType.Bomb ? "BombBig2" : "HeartBig";
            }
        }
        this.sprite = AssetCache.getInstance().getAtlasSprite(spriteName);
        // The sprite comes from the shared atlas cache and its width is set to the size passed in.
        ViewportUtils.setSpriteWidth(sprite, size);
    }

    public enum DropType {
        Bomb, Gem, Magnet,
    }
}
