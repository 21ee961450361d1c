/*
 * Shows a full-width, full-screen pause dialog where every button, the optional image and a back
 * or outside cancel all go through onClick. onClick passes the clicked view, or null for a cancel,
 * to the listener set by setListener and then dismisses. onCreateView picks one of two layouts
 * depending on whether AdAssets has both a bitmap and text, wires whichever buttons that layout
 * contains, and sets the themed background from GamePrefs.
 */
package dalmelix.karavan.sudoku.raltelio;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import ads.AdAssets;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

public class BlockPauseDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives every click, with null when the dialog was cancelled. If no listener is set, a
     * click only dismisses.
     */
    private View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch takes the same path as a button, so the listener sees a
        // null view.
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup is done here, before the view is returned, because requestFeature must be
        // called before the window gets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        );

        View dialogView;
        Bitmap ourBitmap = AdAssets.getBitmap();
        String ourText = AdAssets.getText();
        // Both values must be non-null, or the plain layout is used. In the other layout the image
        // also reports clicks as its own view.
        if (ourBitmap != null && ourText != null) {
            dialogView = inflater.inflate(R.layout.block_pause_our_ads_dialog, null);
            ImageView ourAdsImage = dialogView.findViewById(R.id.ourAdsImage);
            ourAdsImage.setImageBitmap(ourBitmap);
            ourAdsImage.setClickable(true);
            ourAdsImage.setOnClickListener(this);
        } else {
            dialogView = inflater.inflate(R.layout.block_pause_dialog, null);
        }
        this.setCancelable(true);
        // Each lookup is null-checked because the two layouts need not contain the same buttons.
        Button returnHomeButton =  dialogView.findViewById(R.id.homeButton);
        if (returnHomeButton != null) {
            returnHomeButton.setOnClickListener(this);
        }
        Button changeThemeButton = dialogView.findViewById(R.id.paletteButton);
        if (changeThemeButton != null) {
            changeThemeButton.setOnClickListener(this);
        }
        Button resetButton = dialogView.findViewById(R.id.resetButton);
        if (resetButton != null) {
            resetButton.setOnClickListener(this);
        }
        Button continueButton =  dialogView.findViewById(R.id.continueButton);
        if (continueButton != null) {
            continueButton.setOnClickListener(this);
        }
        View main = dialogView.findViewById(R.id.themeMainLayout);
        if (main != null) {
            Drawable drawable = GamePrefs.getBackgroundDrawable(inflater.getContext());
            main.setBackground(drawable);
        }
        return dialogView;
    }
}
