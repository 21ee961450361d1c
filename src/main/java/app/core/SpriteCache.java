/*
 * Lazily created singleton that loads board-cell sprites from GameAssets' atlas on first request,
 * sized from the current cellSize. buildLayout fills one shared RewardItemView with them for a
 * cell. Each getter sizes its sprite only once, when it is first loaded, so setCellSize should run
 * before the first request; later size changes reach the sprites only after disposeAll drops them.
 * disposeAll also clears the singleton, so the next getInstance builds a new cache and reads its
 * fonts again.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;

import app.model.BlockStyle;
import app.model.GameBoard;
import app.model.TileKind;
import app.ui2.RewardItemView;
import app.ui2.Slot;

/**
 * Caches the sprites and layouts used to draw board cells.
 */
public class SpriteCache {

    private static SpriteCache instance;

    public enum SpriteStyle {
        V1
    };
    public static final SpriteStyle defaultStyle = SpriteStyle.V1;

    private SpriteStyle currentStyle = defaultStyle;

    /**
     * Edge length of a board cell in pixels; the sprite getters and the board fonts are sized from
     * it.
     */
    private int cellSize;
    /**
     * Cell size for the preview layout, whose fonts setPreviewSize scales.
     */
    private int previewSize;
    private float cellPadding;
    private float secondaryPadding;

    /**
     * Grids of kindCount rows by shapeCount columns, one slot per BlockStyle and TileKind pair.
     */
    private Sprite[][] cellSprites;
    private Sprite[][] shadowSprites;
    private Sprite[][] borderSprites;

    private final TileKind shapeTypes[] = TileKind.values();
    private final BlockStyle shapeKinds[] = BlockStyle.values();
    private final int shapeCount = shapeTypes.length;
    private final int kindCount = shapeKinds.length;

    private Sprite cornerSprite;
    private Sprite edgeSprite;
    private Sprite blockWhite;
    private Sprite blockWhiteBorder;
    private Sprite whiteShadow;
    private Sprite shadeSprite;
    private Sprite glowSprite;
    private Sprite frameSprite;
    private Sprite crown;
    private Sprite star;
    private Sprite bonusStar;
    private Sprite luckyWheel;
    private Sprite iconSprite;
    private Sprite markerSprite;
    private Sprite overlaySprite;

    /**
     * One instance reused for every call to buildLayout.
     */
    private final RewardItemView boardLayout;
    private final RewardItemView previewLayout;

    private void clearSpriteGrid(Sprite[][] sprites) {
        if (sprites == null) {
            return;
        }
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == null) {
                continue;
            }
            for (int j = 0; j < sprites[i].length; j++) {
                sprites[i][j] = null;
            }
        }
    }

    /**
     * The four fonts are taken from GameAssets here, once for each instance.
     */
    private SpriteCache() {
        cellSprites = new Sprite[kindCount][shapeCount];
        borderSprites = new Sprite[kindCount][shapeCount];
        shadowSprites = new Sprite[kindCount][shapeCount];

        boardLayout = new RewardItemView();
        GameAssets assets = GameAssets.getInstance();
        boardLayout.setSmallFont(assets.getGeneratedFontH());
        boardLayout.setLargeFont(assets.getGeneratedFontI());

        previewLayout = new RewardItemView();
        previewLayout.setSmallFont(assets.getGeneratedFontP());
        previewLayout.setLargeFont(assets.getGeneratedFontR());
    }

    public static SpriteCache getInstance() {
        if (instance == null) {
            instance = new SpriteCache();
        }
        return instance;
    }

    public void disposeAll() {
        clearCellSprites();
        clearBorderSprites();
        clearShadowSprites();

        // One chained assignment that nulls every single-sprite cache field.
        cornerSprite = edgeSprite = blockWhite = blockWhiteBorder = whiteShadow = shadeSprite = glowSprite
                = frameSprite = crown = star = bonusStar = luckyWheel = iconSprite = markerSprite = overlaySprite = null;

        // The next getInstance creates a fresh cache. Callers still holding this object keep using
        // its now empty fields.
        instance = null;
    }

    public void clearBorderSprites() {
        clearSpriteGrid(borderSprites);
    }

    public void clearCellSprites() {
        clearSpriteGrid(cellSprites);
    }

    public void clearShadowSprites() {
        clearSpriteGrid(shadowSprites);
    }

    public Sprite getBonusStar() {
        if (bonusStar == null) {
            bonusStar = GameAssets.getInstance().getAtlasSprite("link_bonus_star2");
            // Sized to a cellSize by cellSize square. If cellSize is still 0, the sprite stays 0x0
            // until the cache is dropped.
            bonusStar.setSize(cellSize, cellSize);
        }

        return bonusStar;
    }

    public Sprite getCrown() {
        if (crown == null) {
            crown = GameAssets.getInstance().getAtlasSprite("Crown");
            // Height is a quarter of the cell with width kept in proportion: a 100 px cell gives a
            // crown 25 px tall.
            ImageUtils.fitHeight(crown, cellSize * 0.25f);
        }
        return crown;
    }

    public Sprite getWhiteShadow() {
        if (whiteShadow == null) {
            whiteShadow = GameAssets.getInstance().getAtlasSprite("BlockWhiteShadow");
            whiteShadow.setSize(cellSize, cellSize);
            // Works on a copy so the 0.5 alpha does not change the shared Palette.shadowBlack.
            Color c = new Color(Palette.shadowBlack);
            c.a = 0.5f;
            whiteShadow.setColor(c);
        }
        return whiteShadow;
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getPreviewSize() {
        return previewSize;
    }

    public Sprite getStar() {
        if (star == null) {
            star = GameAssets.getInstance().getAtlasSprite("link_star");
            star.setSize(cellSize, cellSize);
        }
        return star;
    }

    public Sprite getLuckyWheel() {
        if (luckyWheel == null) {
            luckyWheel = GameAssets.getInstance().getAtlasSprite("link_lucky_wheel");
            luckyWheel.setSize(cellSize, cellSize);
        }
        return luckyWheel;
    }

    public Sprite getBlockWhite() {
        if (blockWhite == null) {
            blockWhite = GameAssets.getInstance().getAtlasSprite("BlockWhite");
            blockWhite.setSize(cellSize, cellSize);
        }
        return blockWhite;
    }

    public Sprite getBlockWhiteBorder() {
        if (blockWhiteBorder == null) {
            blockWhiteBorder = GameAssets.getInstance().getAtlasSprite("BlockWhiteBorder");
            // Width matches the cell and height follows the sprite's own aspect ratio.
            ImageUtils.fitWidth(blockWhiteBorder, cellSize);
        }

        return blockWhiteBorder;
    }

    /**
     * Returns the same object each time, so a second call re-targets the layout returned by the
     * first. Each sprite is loaded here if it is not cached yet.
     */
    public Slot buildLayout(GameBoard.Cell cell) {
        boardLayout.setPiece(cell);
        boardLayout.setMainSprite(getBlockWhite());
        boardLayout.setBackgroundSprite(getBlockWhiteBorder());
        boardLayout.setGlowSprite(getWhiteShadow());
        boardLayout.setHighlightSprite(getCrown());
        boardLayout.setStarSprite(getStar());
        boardLayout.setCoinSprite(getBonusStar());
        boardLayout.setWheelSprite(getLuckyWheel());
        return boardLayout;
    }

    public SpriteStyle getStyle() {
        return currentStyle;
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
        this.cellPadding = cellSize * 0.2f;

        BitmapFont smallFont = boardLayout.getSmallFont();
        if (smallFont != null) {
            // Dividing by the current line height and multiplying by the current scale makes the
            // line height 43% of the cell, whatever the earlier scale. With a line height of 40 at
            // scale 1 and a 100 px cell, the scale becomes 1.075 and the line height 43. Repeating
            // the call keeps 1.075.
            smallFont.getData().setScale(cellSize * 0.43f * smallFont.getScaleY() / smallFont.getLineHeight());
        }
        BitmapFont largeFont = boardLayout.getLargeFont();
        if (largeFont != null) {
            // Same method as above, with the line height set to 33% of the cell.
            largeFont.getData().setScale(cellSize * 0.33f * largeFont.getScaleY() / largeFont.getLineHeight());
        }
    }

    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
        this.secondaryPadding = previewSize * 0.2f;

        BitmapFont smallFont = previewLayout.getSmallFont();
        if (smallFont != null) {
            // Same rule as the board fonts, applied to the preview fonts and previewSize.
            smallFont.getData().setScale(previewSize * 0.43f * smallFont.getScaleY() / smallFont.getLineHeight());
        }
        BitmapFont largeFont = previewLayout.getLargeFont();
        if (largeFont != null) {
            largeFont.getData().setScale(previewSize * 0.33f * largeFont.getScaleY() / largeFont.getLineHeight());
        }
    }

    /**
     * Stores the style, passes it to GameBoard, then drops every cached sprite. disposeAll also
     * clears the singleton, so the next getInstance returns a cache whose style is defaultStyle.
     */
    public void setStyle(SpriteStyle style) {
        this.currentStyle = style;
        GameBoard.getInstance().setMode(style);
        disposeAll();
    }
}
