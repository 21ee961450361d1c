/*
 * Holds global visual settings as static fields, plus a singleton with a frame table whose
 * selected row supplies frame colors and values per bit. Each row interleaves pairs: for an index
 * whose lowest set bit is at position n, the color is at entry 2n and the value at entry 2n + 1. A
 * lookup outside the row, or made before any row is selected, returns a fixed default instead.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;

public class GameConfig {
    public enum UiStyle {
        UI_1,
        UI_2
    }

    public enum FigureStyle {
        WOODEN_ONE,
        WOODEN_TWO,
        COLORS
    }

    public static final Color defaultColor = Color.WHITE;

    public static final Color shadowColor = new Color(1983447295);

    public static final Color textColor = defaultColor;

    public static final Color highlightColor = new Color(1347440895);

    public static final Color labelColor = textColor;

    public static FigureStyle figureStyle = FigureStyle.WOODEN_ONE;

    public static boolean sfxOn = true;

    public static boolean musicOn = true;

    public static final UiStyle uiStyle = UiStyle.UI_2;
    /**
     * Percent bounds of the share of the piggy bank that a shake-out pays.
     */
    public static final float[] multiplierRange = new float[] {10.0f, 20.0f};

    private int[] activeRow;

    private int[][] frameTable;

    private static GameConfig instance;

    private int colorAt(int index) {
        if (activeRow != null) {
            if (index >= 0 && index < activeRow.length) {
                return activeRow[index];
            }
        }
        return -4477536;
    }

    /**
     * Computes twice the count of trailing zeros. Index 1 gives 0, 4 gives 4 and 8 gives 6. Index
     * 0 has 32 trailing zeros and gives 64, which usually lies past the row and so yields a
     * default.
     */
    private int bitToStep(int index) {
        return (Integer.numberOfTrailingZeros(index) - 1) * 2 + 2;
    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    private int rowValueAt(int index) {
        if (activeRow != null) {
            if (index >= 0 && index < activeRow.length) {
                return activeRow[index];
            }
        }
        return -1;
    }

    public static Color colorFromArgb(int argb) {
        Color color = new Color();
        Color.argb8888ToColor(color, argb);
        return color;
    }

    public int getFrameColor(int index) {
        return colorAt(bitToStep(index));
    }

    public int getFrameValue(int index) {
        return rowValueAt(bitToStep(index) + 1);
    }

    /**
     * An out-of-range index or a missing table leaves the current row unchanged.
     */
    public void selectRow(int index) {
        if (frameTable != null) {
            if (index >= 0 && index < frameTable.length) {
                activeRow = frameTable[index];
            }
        }
    }

    public void setFrameTable(int[][] table) {
        frameTable = table;
    }
}
