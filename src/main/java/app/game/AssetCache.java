/*
 * Lazily loads and holds the game's shared fonts, the back-button texture and the play-screen
 * atlas behind one process-wide instance obtained through getInstance. Each getter builds its
 * resource on the first call and returns the same object after that. Fonts are also recorded in a
 * list, so clearFontCache can free them all in one pass. dispose frees everything and nulls the
 * fields, so a later getter call loads a fresh copy. The cache owns these objects, and callers
 * receive shared references.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetCache {
    private TextureAtlas atlas;
    private BitmapFont rumRaisinFont1;
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static AssetCache instance;
    private Texture buttonTexture;
    /**
     * Every font a getter creates is added here; clearFontCache disposes the entries in the order
     * they were added and then empties the list.
     */
    private final List disposables = new ArrayList();
    private BitmapFont numbersFont3;
    private FreeTypeFontGenerator fontGenerator;
    private BitmapFont numbersFont2;
    private BitmapFont rumRaisinFont2;
    private BitmapFont rumRaisinFont3;
    private BitmapFont rumRaisinFont4;
    private BitmapFont rumRaisinFont5;
    private BitmapFont rumRaisinFont6;
    private BitmapFont rumRaisinFont7;
    private BitmapFont rumRaisinFont9;
    private BitmapFont rumRaisinFont8;
    private BitmapFont spareFont;
    /**
     * Keyed by boxed int through cacheSprite. dispose clears the map without disposing the
     * sprites, because the atlas and textures they draw from are freed separately.
     */
    private final HashMap spriteCache = new HashMap();
    private BitmapFont numbersFont1;
    private BitmapFont rumRaisinFont10;

    private AssetCache() {
    }

    /**
     * Null-tolerant dispose, so teardown can run whether or not a resource was ever loaded.
     */
    private void disposeQuietly(Disposable resource) {
        if (resource != null) {
            resource.dispose();
        }
    }

    /**
     * Disposes each registered font, then sets every font field back to null. The next getter call
     * then reloads from the file instead of returning a disposed font.
     */
    private void clearFontCache() {
        for (int index = 0; index < disposables.size(); index++) {
            disposeQuietly((Disposable) disposables.get(index));
        }
        disposables.clear();
        spareFont = null;
        numbersFont1 = null;
        numbersFont2 = null;
        numbersFont3 = null;
        rumRaisinFont1 = null;
        rumRaisinFont2 = null;
        rumRaisinFont3 = null;
        rumRaisinFont4 = null;
        rumRaisinFont5 = null;
        rumRaisinFont6 = null;
        rumRaisinFont7 = null;
        rumRaisinFont8 = null;
        rumRaisinFont9 = null;
        rumRaisinFont10 = null;
    }

    public static AssetCache getInstance() {
        if (instance == null) {
            instance = new AssetCache();
        }
        return instance;
    }

    /**
     * Frees the atlas, the button texture and the font generator, then the fonts, nulling each
     * field. The cache stays usable afterwards, because the getters reload on demand.
     */
    public void dispose() {
        disposeQuietly(atlas);
        atlas = null;
        disposeQuietly(buttonTexture);
        buttonTexture = null;
        if (fontGenerator != null) {
            fontGenerator.dispose();
        }
        fontGenerator = null;
        clearFontCache();
        spriteCache.clear();
    }

    /**
     * Each numbered rum-raisin getter loads its own BitmapFont from the same file. Settings such
     * as scale or color changed on one instance therefore do not reach the others.
     */
    public BitmapFont getRumRaisinFont1() {
        if (rumRaisinFont1 == null) {
            rumRaisinFont1 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont1);
        }
        return rumRaisinFont1;
    }

    public BitmapFont getRumRaisinFont2() {
        if (rumRaisinFont2 == null) {
            rumRaisinFont2 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont2);
        }
        return rumRaisinFont2;
    }

    public BitmapFont getRumRaisinFont3() {
        if (rumRaisinFont3 == null) {
            rumRaisinFont3 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont3);
        }
        return rumRaisinFont3;
    }

    public BitmapFont getRumRaisinFont4() {
        if (rumRaisinFont4 == null) {
            rumRaisinFont4 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont4);
        }
        return rumRaisinFont4;
    }

    public BitmapFont getRumRaisinFont5() {
        if (rumRaisinFont5 == null) {
            rumRaisinFont5 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont5);
        }
        return rumRaisinFont5;
    }

    public BitmapFont getRumRaisinFont6() {
        if (rumRaisinFont6 == null) {
            rumRaisinFont6 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont6);
        }
        return rumRaisinFont6;
    }

    public BitmapFont getRumRaisinFont7() {
        if (rumRaisinFont7 == null) {
            rumRaisinFont7 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont7);
        }
        return rumRaisinFont7;
    }

    public BitmapFont getRumRaisinFont8() {
        if (rumRaisinFont8 == null) {
            rumRaisinFont8 = new BitmapFont(Gdx.files.internal("fonts/rum-raisin.fnt"));
            disposables.add(rumRaisinFont8);
        }
        return rumRaisinFont8;
    }

    /**
     * The texture is loaded once with linear filtering so it scales smoothly, but each call
     * returns a new Sprite, so callers can size and place their copy freely. The texture is not in
     * the font list; dispose frees it directly.
     */
    public Sprite getBackButtonSprite() {
        if (buttonTexture == null) {
            buttonTexture = new Texture(Gdx.files.internal("common/ys_back_button.png"));
            buttonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        return new Sprite(buttonTexture);
    }

    /**
     * Follows the same pattern as the rum-raisin getters: three independent instances of the
     * outlined numbers font, each created on first use.
     */
    public BitmapFont getNumbersFont1() {
        if (numbersFont1 == null) {
            numbersFont1 = new BitmapFont(Gdx.files.internal("fonts/numbers_russo_one_outline.fnt"));
            disposables.add(numbersFont1);
        }
        return numbersFont1;
    }

    public BitmapFont getNumbersFont2() {
        if (numbersFont2 == null) {
            numbersFont2 = new BitmapFont(Gdx.files.internal("fonts/numbers_russo_one_outline.fnt"));
            disposables.add(numbersFont2);
        }
        return numbersFont2;
    }

    public BitmapFont getNumbersFont3() {
        if (numbersFont3 == null) {
            numbersFont3 = new BitmapFont(Gdx.files.internal("fonts/numbers_russo_one_outline.fnt"));
            disposables.add(numbersFont3);
        }
        return numbersFont3;
    }

    /**
     * Loads the packed atlas on the first request. TextureAtlas.createSprite returns a new sprite
     * on each call, and null when no region has the given name.
     */
    public Sprite getAtlasSprite(String name) {
        if (atlas == null) {
            atlas = new TextureAtlas(Gdx.files.internal("play-screen-items-packed/pack.atlas"));
        }
        return atlas.createSprite(name);
    }

    /**
     * Replaces any sprite already stored under the same key.
     */
    public void cacheSprite(int key, Sprite sprite) {
        spriteCache.put(key, sprite);
    }
}
