/*
 * Holds shared Color constants and maps tile values to a pair of colors. Many public constants are
 * separate objects with equal values, while others alias one instance. levelColors reduces large
 * values by repeated division, picks a base color from power-of-two thresholds, and returns it
 * with a darker shade held in one shared scratch Color.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;

/**
 * Collection of shared colors used throughout link2248.
 */
public abstract class Palette {

    /**
     * Several constants share one Color instance: gold and highlightGold are libGDX's Color.GOLD,
     * and the chain from whiteAlias through whiteTintC is Color.WHITE itself. Mutating any of them
     * changes every alias and the library constant.
     */
    public static final Color gold = Color.GOLD;
    /** The tutorial's pointing arrows. */
    public static final Color arrowTint = new Color(0xffffffcc);
    public static final Color yellowHighlight = new Color(0xfed775ff);
    public static final Color translucentDark = new Color(0x492706ff);
    public static final Color pureWhite = new Color(0xffffffff);
    public static final Color beige = Color.valueOf("E0BC80");
    public static final Color orange = Color.valueOf("E68304");
    public static final Color pureBlack = new Color(0x000000ff);
    /**
     * Black at 85% alpha; darkOverlayAlt is a separate object with the same value.
     */
    public static final Color darkOverlay = new Color(0, 0, 0, 0.85f);
    public static final Color dimOverlay = new Color(0, 0, 0, 0.45f);

    public static final Color steelBlue = new Color(0xfed365ff);
    public static final Color coral = new Color(0xffe600ff);
    public static final Color translucentShade = new Color(0x492706ff);
    public static final Color faintBlack = new Color(0xf0dccdff);
    public static final Color gray = Color.GRAY;
    /**
     * Black at 90% alpha.
     */
    public static final Color nearBlack = new Color(0, 0, 0, 0.9f);
    public static final Color white = Color.WHITE;
    public static final Color highlightGold = gold;
    /**
     * White at 30% alpha, and softWhite below is white at 35%.
     */
    public static final Color faintWhite = new Color(1, 1, 1, 0.3f);
    public static final Color accentBlue = new Color(0xfed775ff);
    public static final Color accentShade = new Color(0x492706ff);
    public static final Color pureBlueAlt = new Color(0x000000ff);
    public static final Color brightWhite = new Color(0xffffffff);
    public static final Color whiteAlias = white;
    public static final Color nearBlackAlt = new Color(0, 0, 0, 0.9f);
    public static final Color softShade = new Color(0x492706ff);
    public static final Color brightOrange = new Color(0xf98900ff);
    public static final Color yellow = new Color(0xfeef28ff);
    public static final Color yellowAlt = new Color(0xfeef28ff);
    public static final Color steelBlueAlt = new Color(0xfed365ff);
    public static final Color steelBlueDark = new Color(0xfed365ff);
    public static final Color whiteCopy = whiteAlias;
    public static final Color black = Color.BLACK;
    public static final Color whiteCopy2 = whiteCopy;
    public static final Color accentWhite = whiteCopy2;
    public static final Color accentGray = accentWhite;
    public static final Color accentDark = accentGray;
    public static final Color accentLight = accentDark;
    public static final Color accentPale = accentLight;
    public static final Color translucentSmoke = new Color(0x492706ff);
    public static final Color accentPaleAlt = accentPale;
    public static final Color accentSoft = accentPaleAlt;
    public static final Color accentMuted = accentSoft;
    public static final Color accentHeavy = accentMuted;
    public static final Color accentHeavyAlt = accentHeavy;
    public static final Color softWhite = new Color(1, 1, 1, 0.35f);
    public static final Color accentTint = accentHeavyAlt;
    public static final Color accentTintAlt = accentTint;
    public static final Color accentTintB = accentTintAlt;
    public static final Color faintShade = new Color(0x422606ff);
    public static final Color faintShadeAlt = new Color(0x422606ff);
    public static final Color accentTintC = accentTintB;
    public static final Color brown = new Color(0x763900ff);
    public static final Color white2 = new Color(0xffffffff);
    public static final Color lightSmoke = new Color(0x989898ff);
    public static final Color shadowBlack = new Color(0x000000ff);
    public static final Color whiteTint = accentTintC;
    public static final Color whiteTintAlt = whiteTint;
    public static final Color darkOverlayAlt = new Color(0, 0, 0, 0.85f);
    public static final Color whiteTintB = whiteTintAlt;
    public static final Color whiteTintC = whiteTintB;
    public static final Color lightRed = new Color(0xfe3c3cff);
    /**
     * The private colors from here down are read only by levelColors, one for each threshold.
     */
    private static final Color springGreen = new Color(0x0eec81ff);
    private static final Color deepOrange = new Color(0xff7800ff);
    private static final Color green = new Color(0x09bf27ff);
    private static final Color deepSkyBlue = new Color(0x05c3ffff);
    private static final Color dodgerBlue = new Color(0x1874feff);
    private static final Color slateBlue = new Color(0x5942e3ff);
    private static final Color deepPink = new Color(0xf50596ff);
    private static final Color lightRedAlt = new Color(0xfe3c3cff);
    private static final Color darkViolet = new Color(0xc000f9ff);
    private static final Color magenta = new Color(0xf90aefff);
    private static final Color red = new Color(0xff0000ff);
    private static final Color amber = new Color(0xffc700ff);
    private static final Color brightGreen = new Color(0x00d323ff);
    private static final Color darkOrange = new Color(0xff8a01ff);
    private static final Color royalBlue = new Color(0x0060f1ff);
    /**
     * A single mutable instance that every call returns as out[1], so the next call overwrites the
     * shade handed out earlier. A caller that keeps the shade must copy it.
     */
    private static Color scratchColor = new Color(0.0f, 0.0f, 0.0f, 0.0f);

    /**
     * out must hold at least two slots. Values above 32768 are divided by 32768 until they fit:
     * 65536 becomes 2 (springGreen), and 1048576 becomes 32 (dodgerBlue). Integer division
     * truncates, so 100000 becomes 3 (deepOrange). After the loop the value is at most 32768, so
     * some branch always sets out[0]. Values of 2 or less, including 0 and negatives, map to
     * springGreen.
     */
    public static Color[] levelColors(long tile, Color[] out) {
        while (tile > 32768) {
            tile /= 32768;
        }

        if (tile <= 2) {
            out[0] = springGreen;
        } else if (tile <= 4) {
            out[0] = deepOrange;
        } else if (tile <= 8) {
            out[0] = green;
        } else if (tile <= 16) {
            out[0] = deepSkyBlue;
        } else if (tile <= 32) {
            out[0] = dodgerBlue;
        } else if (tile <= 64) {
            out[0] = slateBlue;
        } else if (tile <= 128) {
            out[0] = deepPink;
        } else if (tile <= 256) {
            out[0] = lightRedAlt;
        } else if (tile <= 512) {
            out[0] = darkViolet;
        } else if (tile <= 1024) {
            out[0] = magenta;
        } else if (tile <= 2048) {
            out[0] = red;
        } else if (tile <= 4096) {
            out[0] = amber;
        } else if (tile <= 8192) {
            out[0] = brightGreen;
        } else if (tile <= 16384) {
            out[0] = darkOrange;
        } else if (tile <= 32768) {
            out[0] = royalBlue;
        }
        // The base is copied into scratchColor first, so the shared base color is left unchanged.
        // libGDX's sub clamps each channel at 0, and alpha is kept.
        out[1] = scratchColor.set(out[0]).sub(0.2f, 0.2f, 0.2f, 0f);
        return out;
    }
}
