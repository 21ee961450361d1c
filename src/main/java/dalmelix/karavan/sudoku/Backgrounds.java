/*
 * Maps the saved background choice to a drawable file name and picks the start-screen layout for a
 * start mode. GamePrefs supplies the saved radio-button id and passes the file name on to
 * ThemeDialog.loadDrawable.
 */
package dalmelix.karavan.sudoku;

import android.content.Context;

public abstract class Backgrounds {
    /**
     * Any id not listed, including radioButton21 (GamePrefs' default), falls to the first
     * background file.
     */
    public static String getBackgroundFile(int theme) {
        switch (theme) {
            case R.id.radioButton22:
                return "b_2background.xml";
            case R.id.radioButton23:
                return "b_3background.xml";
            case R.id.radioButton24:
                return "b_4background.xml";
            case R.id.radioButton25:
                return "b_5background.xml";
            default:
                return "b_1background.xml";
        }
    }

    public static int getLayoutForStart(Context context, StartMode mode) {
        int background = GamePrefs.getBackground(context);
        switch (background) {
            case R.id.radioButton21:
            case R.id.radioButton23:
            case R.id.radioButton24:
            case R.id.radioButton25:
            default:
                // Every listed id falls into default, so the background does not affect the result
                // and only the mode decides; START gets the bonus/top layout.
                if (mode == StartMode.NEW_CONTINUE) return R.layout.activity_start_new_continue;
                if (mode == StartMode.DIFFICULTS) return R.layout.activity_start_difficults;
                return R.layout.activity_start_bonus_top;
        }
    }

    public enum StartMode {
        START,
        NEW_CONTINUE,
        DIFFICULTS
    }
}
