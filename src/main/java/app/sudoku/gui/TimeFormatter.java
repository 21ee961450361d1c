package app.sudoku.gui;

import java.util.Formatter;

public class TimeFormatter {
    private StringBuilder builder = new StringBuilder();
    private Formatter formatter = new Formatter(builder);

    public String formatElapsed(long elapsed) {
        builder.setLength(0);
        // Above this value, minutes are printed without zero padding.
        if (elapsed > 9_801_000)
            formatter.format("%d:%02d", elapsed / (60 * 1000), (elapsed / 1000) % 60);
        else
            formatter.format("%02d:%02d", elapsed / (60 * 1000), (elapsed / 1000) % 60);
        return builder.toString();
    }
}
