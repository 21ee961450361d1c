/*
 * Singleton that loads a texture atlas from internal files on the first sprite request and returns
 * sprites from it with linear texture filtering.
 */
package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.ArrayList;
import java.util.List;

import app.core.SpriteProvider;

public class AtlasSpriteProvider implements SpriteProvider {
  private static AtlasSpriteProvider instance;
  private TextureAtlas atlas;
  private List sprites;

  private AtlasSpriteProvider() {
    sprites = new ArrayList();
  }

  public static AtlasSpriteProvider getInstance() {
    if (instance == null) instance = new AtlasSpriteProvider();
    return instance;
  }

  @Override
  public Sprite getAtlasSprite(String spriteName) {
    // The atlas is loaded once, on the first call, and later calls reuse it.
    if (atlas == null) {
      String atlasPath = "link2248/play-screen-items-packed/ktxpack.atlas";
      atlas = new TextureAtlas(Gdx.files.internal(atlasPath));
    }
    // If the name is not in the atlas this is null, and null is returned as is.
    Sprite sprite = atlas.createSprite(spriteName);
    if (sprite != null) {
      Texture tex = sprite.getTexture();
      Texture.TextureFilter filter = Texture.TextureFilter.Linear;
      // The filter is set on the shared texture, so it applies to every sprite drawn from that
      // atlas page.
      tex.setFilter(filter, filter);
    }
    return sprite;
  }
}
