package analytics;

import android.content.res.ColorStateList;
import android.view.View;

/** Colours a button's background in the theme colour. */
public final class ButtonTint {

    private ButtonTint() {
    }

    public static void tint(View button, int color) {
        button.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
