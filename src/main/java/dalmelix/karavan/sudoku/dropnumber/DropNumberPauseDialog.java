/*
 * Pause menu for the drop-number game, with home, palette, reset and continue buttons. It decides
 * nothing itself: every click goes to the single listener given by setClickListener, which reads
 * the view id, and the dialog then dismisses itself. Back or an outside touch cancels, and that
 * reaches the listener as a null view. The menu's background is the one stored in GamePrefs.
 */
package dalmelix.karavan.sudoku.dropnumber;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

public class DropNumberPauseDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener clickListener;

    /**
     * Set this before showing the dialog; without it the buttons only close the menu.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is forwarded as onClick(null), so the listener must handle a null view,
        // typically the same way as continuing.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );
        View rootView = inflater.inflate(R.layout.drop_number_pause_dialog, null);
        // Cancelable, so back or an outside touch ends in onCancel above.
        setCancelable(true);
        Button homeButton = rootView.findViewById(R.id.homeButton);
        // The buttons are null-checked, so a layout without one of them still works.
        if (homeButton != null) {
            homeButton.setOnClickListener(this);
        }
        Button palette = rootView.findViewById(R.id.paletteButton);
        if (palette != null) {
            palette.setOnClickListener(this);
        }
        Button resetButton = rootView.findViewById(R.id.resetButton);
        if (resetButton != null) {
            resetButton.setOnClickListener(this);
        }
        Button continueButton = rootView.findViewById(R.id.continueButton);
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }

        View backgroundLayout = rootView.findViewById(R.id.themeMainLayout);
        if (backgroundLayout != null) {
            // Uses the same stored background as the game view, taken from the inflater's context.
            backgroundLayout.setBackground(GamePrefs.getBackgroundDrawable(inflater.getContext()));
        }

        return rootView;
    }
}
