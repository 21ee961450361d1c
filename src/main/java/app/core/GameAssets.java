/*
 * Lazily loads, caches and releases the game's fonts, textures and texture atlases through one
 * shared instance obtained from getInstance. Each getter builds its asset on first use and returns
 * the cached object afterwards. Fonts are also recorded in a shared disposables list. The
 * rum-raisin fonts all draw from one shared texture region, and the generated fonts all come from
 * one FreeType generator. dispose() frees everything that was loaded, in a set order, and then
 * drops the shared instance so the next getInstance call starts from empty caches.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

import app.ui2.TextBanner;

/**
 * Serves as the SpriteProvider by returning sprites cut from the lazily loaded play-screen atlas.
 */
public class GameAssets implements SpriteProvider {

	/**
	 * Each rum-raisin font field caches the font built by its matching getter and stays null until
	 * that getter is first called.
	 */
	private BitmapFont rumRaisinFontN;

	private BitmapFont rumRaisinFontO;

	private BitmapFont rumRaisinFontP;

	private BitmapFont rumRaisinFontQ;

	private BitmapFont rumRaisinFontR;

	private BitmapFont rumRaisinFontS;

	private BitmapFont rumRaisinFontT;

	/**
	 * Loads the bold font file once and registers it for disposal, so repeated calls return the
	 * same object.
	 */
	public BitmapFont getMontserratBoldFont() {
		if (montserratBoldFont == null) {
			montserratBoldFont = new BitmapFont(Gdx.files.internal("link2248/fonts/montserrat-bold.fnt"));
			disposables.add(montserratBoldFont);
		}
		return montserratBoldFont;
	}

	private BitmapFont montserratBoldFont;

	/**
	 * The flags are plain stored booleans, false until their setters are called, and nothing else
	 * in this class reads them.
	 */
	private boolean flagI;

	private boolean flagJ;

	private BitmapFont montserratBoldSmallFont;

	/**
	 * Created on first use by getFontGenerator and shared by every generated-font getter, so the
	 * font file is opened only once.
	 */
	private FreeTypeFontGenerator fontGenerator;

	/**
	 * Each generated font is built from the shared generator on first request and then cached.
	 */
	private BitmapFont generatedFontH;

	private BitmapFont generatedFontI;

	private BitmapFont generatedFontR;

	private BitmapFont generatedFontS;

	private BitmapFont generatedFontJ;

	private BitmapFont generatedFontK;

	private BitmapFont generatedFontL;

	private BitmapFont generatedFontM;

	private BitmapFont generatedFontN;

	private BitmapFont generatedFontO;

	private BitmapFont generatedFontP;

	private boolean flagX;

	/**
	 * Holds whatever label was last passed to setLabel; dispose resets it to null.
	 */
	private Label label;

	private BitmapFont largeGeneratedFont;

	/**
	 * Loaded on the first getAtlasSprite call; every sprite it hands out shares this atlas's
	 * textures.
	 */
	private TextureAtlas playAtlas;

	/**
	 * Null until setHost is called; only stored and returned here.
	 */
	private TextBanner host;

	/**
	 * Shared by every sprite from getBackButtonSprite; freed in dispose.
	 */
	private Texture backButtonTexture;

	/**
	 * dispose releases these atlases and nulls them, and disposeQuietly skips them when they are
	 * null.
	 */
	private TextureAtlas bonusAtlas;

	private TextureAtlas itemAtlas;

	private TextureAtlas animationAtlas;

	/**
	 * One texture region shared by all rum-raisin fonts; disposeRegion frees its texture once,
	 * after the fonts.
	 */
	private TextureRegion rumRaisinRegion;
	private BitmapFont rumRaisinFontE;
	private BitmapFont rumRaisinFontMinor1;
	private BitmapFont rumRaisinFontMinor2;
	private BitmapFont rumRaisinFontMinor3;
	private BitmapFont rumRaisinFontMinor4;
	private BitmapFont rumRaisinFontMinor5;
	private BitmapFont rumRaisinFontMinor6;
	private BitmapFont rumRaisinFontMinor7;
	private BitmapFont rumRaisinFontA;
	private BitmapFont rumRaisinFontB;
	private BitmapFont rumRaisinFontC;
	private BitmapFont rumRaisinFontD;
	private BitmapFont rumRaisinFontF;
	private BitmapFont rumRaisinFontG;
	private BitmapFont rumRaisinFontH;
	private BitmapFont rumRaisinFontI;
	private BitmapFont rumRaisinFontJ;
	private BitmapFont rumRaisinFontK;
	private BitmapFont rumRaisinFontL;
	private BitmapFont rumRaisinFontM;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private GameAssets() {

	}

	/**
	 * Opens the TrueType file on first call; later calls reuse the same generator until dispose
	 * nulls it.
	 */
	private FreeTypeFontGenerator getFontGenerator() {
		if (fontGenerator == null) {
			fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("link2248/fonts/russo_one_regular.ttf"));
		}

		return fontGenerator;
	}

	/**
	 * Null before the first getInstance call and again after dispose.
	 */
	private static GameAssets instance;

	/**
	 * Raw list of every font created by a getter; disposeFonts casts each entry to Disposable, so
	 * only disposable objects may be added.
	 */
	private List disposables = new ArrayList<>();

	/**
	 * Creates the instance on the first call and after each dispose. Calls while an instance
	 * exists return that same object.
	 */
	public static GameAssets getInstance() {
		if (instance == null) {
			instance = new GameAssets();
		}

		return instance;
	}

	/**
	 * Loads the PNG once and sets linear filtering on its texture, so that scaled glyphs from
	 * every rum-raisin font are smoothed.
	 */
	private TextureRegion getRumRaisinRegion() {
		if (rumRaisinRegion == null) {
			rumRaisinRegion = new TextureRegion(new Texture(Gdx.files.internal("link2248/fonts/rum-raisin.png")));
			rumRaisinRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}

		return rumRaisinRegion;
	}

	/**
	 * Only skips null; any exception thrown by dispose still propagates to the caller.
	 */
	private void disposeQuietly(Disposable d) {
		if (d == null) {
			return;
		}
		d.dispose();
	}

	/**
	 * Frees the fonts in insertion order, then empties the list so a second call does nothing.
	 */
	private void disposeFonts() {
		Disposable fnt;

		for (int i = 0; i < disposables.size(); i++) {
			fnt = (Disposable) disposables.get(i);
			disposeQuietly(fnt);
		}

		disposables.clear();
	}

	private void disposeRegion(TextureRegion rumRaisinRegion2) {
		if (rumRaisinRegion2 == null) {
			return;
		}

		disposeQuietly(rumRaisinRegion2.getTexture());
	}

	/**
	 * Builds its own BitmapFont from the shared glyph file and region, so scale or colour changes
	 * made through this font's data stay out of the other rum-raisin fonts, while all of them
	 * share one texture.
	 */
	public BitmapFont getRumRaisinFontA() {
		if (rumRaisinFontA == null) {
			rumRaisinFontA = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontA);
		}
		return rumRaisinFontA;
	}

	/**
	 * Built the same way as getRumRaisinFontA, cached in its own field.
	 */
	public BitmapFont getRumRaisinFontB() {
		if (rumRaisinFontB == null) {
			rumRaisinFontB = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontB);
		}
		return rumRaisinFontB;
	}

	public BitmapFont getRumRaisinFontC() {
		if (rumRaisinFontC == null) {
			rumRaisinFontC = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontC);
		}
		return rumRaisinFontC;
	}

	public BitmapFont getRumRaisinFontD() {
		if (rumRaisinFontD == null) {
			rumRaisinFontD = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontD);
		}
		return rumRaisinFontD;
	}

	public BitmapFont getRumRaisinFontE() {
		if (rumRaisinFontE == null) {
			rumRaisinFontE = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontE);
		}
		return rumRaisinFontE;
	}

	public BitmapFont getRumRaisinFontF() {
		if (rumRaisinFontF == null) {
			rumRaisinFontF = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontF);
		}
		return rumRaisinFontF;
	}

	public BitmapFont getRumRaisinFontG() {
		if (rumRaisinFontG == null) {
			rumRaisinFontG = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontG);
		}
		return rumRaisinFontG;
	}

	public BitmapFont getRumRaisinFontH() {
		if (rumRaisinFontH == null) {
			rumRaisinFontH = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontH);
		}
		return rumRaisinFontH;
	}

	public BitmapFont getRumRaisinFontI() {
		if (rumRaisinFontI == null) {
			rumRaisinFontI = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontI);
		}
		return rumRaisinFontI;
	}

	public BitmapFont getRumRaisinFontJ() {
		if (rumRaisinFontJ == null) {
			rumRaisinFontJ = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontJ);
		}
		return rumRaisinFontJ;
	}

	public BitmapFont getRumRaisinFontK() {
		if (rumRaisinFontK == null) {
			rumRaisinFontK = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontK);
		}
		return rumRaisinFontK;
	}

	public BitmapFont getRumRaisinFontL() {
		if (rumRaisinFontL == null) {
			rumRaisinFontL = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontL);
		}
		return rumRaisinFontL;
	}

	public BitmapFont getRumRaisinFontM() {
		if (rumRaisinFontM == null) {
			rumRaisinFontM = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontM);
		}
		return rumRaisinFontM;
	}

	/**
	 * N through T follow the same pattern: separate font objects, one shared region.
	 */
	public BitmapFont getRumRaisinFontN() {
		if (rumRaisinFontN == null) {
			rumRaisinFontN = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontN);
		}
		return rumRaisinFontN;
	}

	public BitmapFont getRumRaisinFontO() {
		if (rumRaisinFontO == null) {
			rumRaisinFontO = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontO);
		}
		return rumRaisinFontO;
	}

	public BitmapFont getRumRaisinFontP() {
		if (rumRaisinFontP == null) {
			rumRaisinFontP = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontP);
		}
		return rumRaisinFontP;
	}

	public BitmapFont getRumRaisinFontQ() {
		if (rumRaisinFontQ == null) {
			rumRaisinFontQ = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontQ);
		}
		return rumRaisinFontQ;
	}

	public BitmapFont getRumRaisinFontR() {
		if (rumRaisinFontR == null) {
			rumRaisinFontR = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontR);
		}
		return rumRaisinFontR;
	}

	public BitmapFont getRumRaisinFontS() {
		if (rumRaisinFontS == null) {
			rumRaisinFontS = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontS);
		}
		return rumRaisinFontS;
	}

	public BitmapFont getRumRaisinFontT() {
		if (rumRaisinFontT == null) {
			rumRaisinFontT = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontT);
		}
		return rumRaisinFontT;
	}

	public TextBanner getHost() {
		return host;
	}

	/**
	 * The texture is loaded once, but each call wraps it in a new Sprite, so callers can move or
	 * tint their sprite without touching other callers' sprites.
	 */
	public Sprite getBackButtonSprite() {
		if (backButtonTexture == null) {
			backButtonTexture = new Texture(Gdx.files.internal("common/ys_back_button.png"));
			backButtonTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		return new Sprite(backButtonTexture);
	}

	/**
	 * Delegates to getAtlasSprite; a missing name returns null.
	 */
	public Sprite getSprite(String name) {
		return getAtlasSprite(name);
	}

	/**
	 * Loads the atlas on the first call, then asks it for a named sprite.
	 */
	@Override
	public Sprite getAtlasSprite(String name) {
		if (this.playAtlas == null) {
			this.playAtlas = new TextureAtlas(
					Gdx.files.internal("bravolia/play-screen-items-packed/ktxpack.atlas"));
		}

		// createSprite builds a new Sprite on each call and returns null when no region has that
		// name.
		Sprite result = this.playAtlas.createSprite(name);

		if (result != null) {
			Texture t = result.getTexture();
			// The filter is set on the atlas page texture, so it applies to every sprite on that
			// page; it is set again on each lookup.
			t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		}
		return result;
	}

	/**
	 * Already a fresh sprite, because getAtlasSprite creates a new Sprite on every call.
	 */
	public Sprite getAtlasSpriteCopy(String spriteName) {
		return getAtlasSprite(spriteName);
	}

	/**
	 * Frees every loaded asset and clears the shared instance. Fonts, sprites and atlases handed
	 * out earlier must not be used afterwards, and later getInstance calls build new assets.
	 */
	public void dispose() {
		disposeQuietly(this.playAtlas);
		this.playAtlas = null;

		disposeQuietly(this.backButtonTexture);
		this.backButtonTexture = null;

		disposeQuietly(this.bonusAtlas);
		this.bonusAtlas = null;

		disposeQuietly(this.itemAtlas);
		this.itemAtlas = null;

		// The generator is only disposed when one was created, and it is nulled in either case.
		if (fontGenerator != null) {
			fontGenerator.dispose();
		}
		fontGenerator = null;

		// Fonts are freed before the shared rum-raisin texture, so that texture is disposed once,
		// after every font that uses it.
		disposeFonts();

		disposeRegion(rumRaisinRegion);

		rumRaisinRegion = null;

		disposeQuietly(this.animationAtlas);
		this.animationAtlas = null;

		this.label = null;

		// Clearing the instance makes the next getInstance call create a new object whose caches
		// are all empty.
		GameAssets.instance = null;
	}

	/**
	 * Loads the same file as getMontserratBoldFont but as a separate object, so scaling this font
	 * leaves the other unchanged.
	 */
	public BitmapFont getMontserratBoldSmallFont() {
		if (montserratBoldSmallFont == null) {
			montserratBoldSmallFont = new BitmapFont(Gdx.files.internal("link2248/fonts/montserrat-bold.fnt"));
			disposables.add(montserratBoldSmallFont);
		}
		return montserratBoldSmallFont;
	}

	public boolean isFlagX() {
		return flagX;
	}

	public boolean isFlagI() {
		return flagI;
	}

	/**
	 * Loaded on first request and released in dispose.
	 */
	public TextureAtlas getAnimationAtlas() {
		if (animationAtlas == null) {
			animationAtlas = new TextureAtlas(Gdx.files.internal("wooden/animations/atlas/Animation.atlas.txt"));
		}
		return animationAtlas;
	}

	public boolean isFlagJ() {
		return flagJ;
	}

	public Label getLabel() {
		return label;
	}

	public void setLabel(Label label) {
		this.label = label;
	}

	/**
	 * Generated once at size 32 with a 2-pixel border, colours from Palette and linear filtering;
	 * the result is registered for disposal.
	 */
	public BitmapFont getGeneratedFontH() {
		if (generatedFontH == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontH = ftfg.generateFont(ftfp);
			disposables.add(generatedFontH);
		}

		return generatedFontH;
	}

	public void setFlagX(boolean b) {
		this.flagX = b;
	}

	/**
	 * Same settings as getGeneratedFontH, cached separately.
	 */
	public BitmapFont getGeneratedFontI() {
		if (generatedFontI == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontI = ftfg.generateFont(ftfp);
			disposables.add(generatedFontI);
		}

		return generatedFontI;

	}

	public void setHost(TextBanner host) {
		this.host = host;
	}

	/**
	 * Chooses between two cached fonts by value: 999 or any negative value returns generatedFontJ,
	 * and 1000 or more returns getGeneratedFontK. Both are currently built with identical
	 * settings.
	 */
	public BitmapFont getFontForValue(long value) {

		if (value < 1000) {
			if (generatedFontJ == null) {
				FreeTypeFontGenerator ftfg = getFontGenerator();

				FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
				ftfp.size = 32;
				ftfp.borderWidth = 2f;

				ftfp.color = Palette.accentTintC;
				ftfp.borderColor = Palette.brown;
				ftfp.minFilter = TextureFilter.Linear;
				ftfp.magFilter = TextureFilter.Linear;

				generatedFontJ = ftfg.generateFont(ftfp);
				disposables.add(generatedFontJ);
			}
			return generatedFontJ;
		}
		// Values from 1000 upward, for example 1000, go to the K font.
		return getGeneratedFontK();
	}
	
	public void setFlagI(boolean b) {
		this.flagI = b;

	}

	public BitmapFont getGeneratedFontK() {
		if (generatedFontK == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontK = ftfg.generateFont(ftfp);
			disposables.add(generatedFontK);
		}

		return generatedFontK;
	}

	public void setFlagJ(boolean b) {
		this.flagJ = b;

	}

	public BitmapFont getGeneratedFontL() {
		if (generatedFontL == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontL = ftfg.generateFont(ftfp);
			disposables.add(generatedFontL);
		}

		return generatedFontL;
	}

	public BitmapFont getGeneratedFontM() {
		if (generatedFontM == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontM = ftfg.generateFont(ftfp);
			disposables.add(generatedFontM);
		}

		return generatedFontM;

	}

	public BitmapFont getGeneratedFontN() {
		if (generatedFontN == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontN = ftfg.generateFont(ftfp);
			disposables.add(generatedFontN);
		}

		return generatedFontN;
	}

	public BitmapFont getGeneratedFontO() {
		if (generatedFontO == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontO = ftfg.generateFont(ftfp);
			disposables.add(generatedFontO);
		}

		return generatedFontO;
	}

	public BitmapFont getGeneratedFontP() {
		if (generatedFontP == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontP = ftfg.generateFont(ftfp);
			disposables.add(generatedFontP);
		}

		return generatedFontP;

	}

	/**
	 * Same settings as the other generated fonts except size 64, double the 32 used elsewhere.
	 */
	public BitmapFont getLargeGeneratedFont() {
		if (largeGeneratedFont == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 64;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			largeGeneratedFont = ftfg.generateFont(ftfp);
			disposables.add(largeGeneratedFont);
		}

		return largeGeneratedFont;
	}

	/**
	 * Built like the other size-32 generated fonts and cached in its own field.
	 */
	public BitmapFont getGeneratedFontR() {
		if (generatedFontR == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontR = ftfg.generateFont(ftfp);
			disposables.add(generatedFontR);
		}

		return generatedFontR;

	}

	public BitmapFont getGeneratedFontS() {
		if (generatedFontS == null) {
			FreeTypeFontGenerator ftfg = getFontGenerator();

			FreeTypeFontParameter ftfp = new FreeTypeFontParameter();
			ftfp.size = 32;
			ftfp.borderWidth = 2f;

			ftfp.color = Palette.accentTintC;
			ftfp.borderColor = Palette.brown;
			ftfp.minFilter = TextureFilter.Linear;
			ftfp.magFilter = TextureFilter.Linear;

			generatedFontS = ftfg.generateFont(ftfp);
			disposables.add(generatedFontS);
		}

		return generatedFontS;
	}

	/**
	 * The Minor getters repeat the rum-raisin pattern: a separate font object over the shared
	 * region.
	 */
	public BitmapFont getRumRaisinFontMinor1() {
		if (rumRaisinFontMinor1 == null) {
			rumRaisinFontMinor1 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor1);
		}
		return rumRaisinFontMinor1;
	}

	public BitmapFont getRumRaisinFontMinor2() {
		if (rumRaisinFontMinor2 == null) {
			rumRaisinFontMinor2 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor2);
		}
		return rumRaisinFontMinor2;
	}

	public BitmapFont getRumRaisinFontMinor3() {
		if (rumRaisinFontMinor3 == null) {
			rumRaisinFontMinor3 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor3);
		}
		return rumRaisinFontMinor3;
	}

	public BitmapFont getRumRaisinFontMinor4() {
		if (rumRaisinFontMinor4 == null) {
			rumRaisinFontMinor4 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor4);
		}
		return rumRaisinFontMinor4;
	}

	public BitmapFont getRumRaisinFontMinor5() {
		if (rumRaisinFontMinor5 == null) {
			rumRaisinFontMinor5 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor5);
		}
		return rumRaisinFontMinor5;
	}

	public BitmapFont getRumRaisinFontMinor6() {
		if (rumRaisinFontMinor6 == null) {
			rumRaisinFontMinor6 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor6);
		}
		return rumRaisinFontMinor6;
	}

	public BitmapFont getRumRaisinFontMinor7() {
		if (rumRaisinFontMinor7 == null) {
			rumRaisinFontMinor7 = new BitmapFont(Gdx.files.internal("link2248/fonts/rum-raisin.fnt"),
					getRumRaisinRegion());
			disposables.add(rumRaisinFontMinor7);
		}
		return rumRaisinFontMinor7;
	}
}
