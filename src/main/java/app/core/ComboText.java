/*
 * Maps a combo count to a label, writing a scale factor into the caller's array, and builds a
 * combo caption.
 */
package app.core;

public abstract class ComboText {

    /**
     * The mult array needs at least one element, and mult[0] is set only when a label is returned.
     */
    public static String comboLabel(int combo, float[] mult) {
        if (combo < 6) return null;
        if (combo == 6) { mult[0] = 1.43f; return "GOOD"; }
        if (combo == 7) { mult[0] = 1.2f;  return "AWESOME"; }
        if (combo == 8) { mult[0] = 1.3f;  return "AMAZING"; }
        if (combo == 9) { mult[0] = 1.05f; return "EXCELLENT"; }
        // For example, combo 15 gives "UNBELIEVABLE" with 0.76.
        if (combo >= 10){ mult[0] = 0.76f; return "UNBELIEVABLE"; }
        return null;
    }

    public static String comboCaption(int combo) {
        return "Combo x" + combo;
    }
}
