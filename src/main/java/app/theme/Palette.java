/*
 * Declares shared LibGDX Color constants. Some fields point straight at LibGDX's built-in colors,
 * some are built from packed ints, hex strings or float components, and many later fields reuse an
 * earlier field's object instead of making a new one. LibGDX Color objects are mutable, so calling
 * set on any field changes every field that shares its object, including the library's own
 * built-in colors. Static fields initialize in textual order, and each alias must stay below the
 * field it reads.
 */
package app.theme;

import com.badlogic.gdx.graphics.Color;

/**
 * Centralized color palette used throughout the application.
 *
 * Colors are built with LibGDX's Color class from RGBA8888 integers, float components and hex values.
 */

public abstract class Palette {
    /**
     * This is the library's Color.GOLD object itself and not a copy; goldFill points at the same
     * object, so changing either one changes Color.GOLD everywhere.
     */
    public static final Color accentGold = Color.GOLD;
    /**
     * The int constructor unpacks the value as RGBA8888, one byte each for red, green, blue and
     * alpha, high byte first; each new Color is a separate object even when an int repeats, as
     * altBlue does.
     */
    public static final Color tintBlue = new Color(-19433985);
    public static final Color translucentSlate = new Color(1227294463);
    public static final Color pureWhite = new Color(-1);
    /**
     * valueOf parses hex digits; with only six given, alpha is set fully opaque.
     */
    public static final Color sandBeige = Color.valueOf("E0BC80");
    public static final Color orangeAccent = Color.valueOf("E68304");
    public static final Color pureBlue = new Color(255);

    /**
     * Float components go in red, green, blue, alpha order from 0 to 1, and the constructor clamps
     * them into that range; here only alpha is above zero.
     */
    public static final Color shadowStrong = new Color(0F, 0F, 0F, 0.85F);
    public static final Color shadowLight = new Color(0F, 0F, 0F, 0.45F);
    public static final Color redTint = new Color(-19700225);
    public static final Color warmRed = new Color(-1703681);

    /**
     * Same packed value as translucentSlate, but a separate object, so changing one leaves the
     * other as it was.
     */
    public static final Color translucentGray = new Color(1227294463);
    public static final Color darkRed = new Color(-253964801);
    /**
     * Points at the library's Color.GRAY object, so it shares that object's state.
     */
    public static final Color neutralGray = Color.GRAY;
    public static final Color nearBlack = new Color(0F, 0F, 0F, 0.9F);
    public static final Color whiteColor = Color.WHITE;

    public static final Color goldFill = accentGold;
    public static final Color frostedWhite = new Color(1F, 1F, 1F, 0.3F);
    public static final Color altBlue = new Color(-19433985);
    public static final Color altSlate = new Color(1227294463);

    public static final Color brightBlue = new Color(255);
    public static final Color plainWhite = new Color(-1);
    public static final Color defaultWhite = whiteColor;
    public static final Color darkOverlay = new Color(0F, 0F, 0F, 0.9F);

    public static final Color slateLight = new Color(1227294463);
    public static final Color deepNavy = new Color(-108461825);
    public static final Color steelDark = new Color(-17880833);
    public static final Color steelMid = new Color(-17880833);
    public static final Color violetDark = new Color(-19700225);
    public static final Color violetMid = new Color(-19700225);

    /**
     * Starts an alias chain: every field named with Text, and undecaSoft too, leads back through
     * defaultWhite and whiteColor to the library's Color.WHITE object.
     */
    public static final Color primaryText = defaultWhite;
    /**
     * Points at the library's Color.BLACK object, so it shares that object's state.
     */
    public static final Color blackColor = Color.BLACK;
    public static final Color secondaryText = primaryText;
    public static final Color tertiaryText = secondaryText;
    public static final Color quaternaryText = tertiaryText;
    public static final Color quinaryText = quaternaryText;
    public static final Color senaryText = quinaryText;
    public static final Color septenaryText = senaryText;
    /**
     * A new object dropped into the middle of the alias chain; it does not share Color.WHITE.
     */
    public static final Color glassSlate = new Color(1227294463);
    public static final Color octaText = septenaryText;
    public static final Color nonaText = octaText;
    public static final Color decaText = nonaText;
    public static final Color undecaText = decaText;
    public static final Color undecaSoft = undecaText;

    public static final Color dimWhite = new Color(1F, 1F, 1F, 0.35F);
    public static final Color trioText = undecaSoft;
    public static final Color quattuorText = trioText;
    public static final Color quinText = quattuorText;
    public static final Color faintWhite = new Color(1109788415);
    public static final Color faintWhiteAlt = new Color(1109788415);

    public static final Color sixText = quinText;
    public static final Color paleBlue = new Color(1983447295);
    public static final Color whiteAlt = new Color(-1);
    public static final Color softWhite = new Color(-1734829825);
    public static final Color blueLight = new Color(255);

    public static final Color seventhText = sixText;
    public static final Color eighthText = seventhText;
    public static final Color darkOverlayAlt = new Color(0F, 0F, 0F, 0.85F);
    public static final Color ninthText = eighthText;
    /**
     * Private, so it is reachable only from inside Palette, as are the packed-int colors below.
     */
    private static final Color panelTint = new Color(250380799);

    private static final Color alertRed = new Color(-8912641);
    private static final Color hoverTint = new Color(163522559);
    private static final Color pressedTint = new Color(96731135);
    private static final Color focusTint = new Color(410320639);
    private static final Color selectTint = new Color(1497555967);
    private static final Color disabledTint = new Color(-184183041);
    private static final Color errorTint = new Color(-29606657);
    private static final Color warnTint = new Color(-1073677825);
    private static final Color infoTint = new Color(-116723713);
    private static final Color linkBlue = new Color(-16776961);
    private static final Color dangerRed = new Color(-3735297);
    private static final Color successMint = new Color(13837311);
    private static final Color highlightRose = new Color(-7732737);
    private static final Color noticeTeal = new Color(6353407);
    /**
     * The only non-final field: code in Palette can point it at a different Color object, and it
     * starts with all four components at zero, so alpha is zero.
     */
    private static Color mutableBackground = new Color(0F, 0F, 0F, 0F);
}
