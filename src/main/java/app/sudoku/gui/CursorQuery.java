package app.sudoku.gui;

import android.content.Context;

/**
 * Which states a folder query keeps: new (state 1), playing (0) and solved (2). All are kept by
 * default.
 */
public class CursorQuery {

    public boolean includeNew = true;
    public boolean includePlaying = true;
    public boolean includeSolved = true;

    public CursorQuery(Context context) {
    }
}
