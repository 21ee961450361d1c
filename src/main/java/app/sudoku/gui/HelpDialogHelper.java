/*
 * Shows a dialog whose title and text come from string resources.
 */
package app.sudoku.gui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a help text in a plain dialog.
 */
public class HelpDialogHelper {
    private final Context context;

    public HelpDialogHelper(Context context) {
        this.context = context;
    }

    public void showHelp(int titleRes, int textRes) {
        // With a null listener, the OK button does nothing but close the dialog.
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(textRes)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
