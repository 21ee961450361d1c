/*
 * Supplies sprites looked up by name from an atlas.
 */
package app.core;

import com.badlogic.gdx.graphics.g2d.Sprite;

public interface SpriteProvider {

	public Sprite getAtlasSprite(String spriteName);
}
