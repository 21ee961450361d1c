package app.sudoku.gui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * A number button of the pad with the mark that shows it is the active shift number.
 */
public class NumberButtonHolder {
    private final Button button;
    private final ImageView shift;

    public NumberButtonHolder(Button button, ImageView shift) {
        this.button = button;
        this.shift = shift;
    }

    public Button getButton() {
        return button;
    }

    public void showShift() {
        shift.setVisibility(View.VISIBLE);
    }

    public void hideShift() {
        shift.setVisibility(View.INVISIBLE);
    }
}
