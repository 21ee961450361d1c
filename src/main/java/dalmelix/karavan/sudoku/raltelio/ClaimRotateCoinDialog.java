/*
 * Shows a claim dialog with an x2 control and a claim button. It also shows an image when AdAssets
 * supplies both a bitmap and text. Every control and a cancel call onClick, which passes the view,
 * or null for a cancel, to the listener and then dismisses. stateSaved is set in
 * onSaveInstanceState and cleared in onCreateView and onResume, and it makes onClick ignore input
 * while fragment state is saved, so no dismiss is tried then.
 */
package dalmelix.karavan.sudoku.raltelio;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ads.AdAssets;

import dalmelix.karavan.sudoku.R;

public class ClaimRotateCoinDialog extends DialogFragment implements View.OnClickListener{

    private View.OnClickListener listener;
    /**
     * True from onSaveInstanceState until onResume or onCreateView. While it is true, onClick does
     * nothing.
     */
    private boolean stateSaved = false;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        // A click that arrives while state is saved is dropped, with no listener call and no
        // dismiss. It is not replayed on resume.
        if (!stateSaved) {
            // Unlike BlockReviveDialog, the listener runs before dismiss here.
            if (listener != null) {
                listener.onClick(v);
            }
            this.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        stateSaved = false;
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
        // The text is only checked for null, never displayed. A null bitmap or text selects the
        // plain layout.
        if (ourBitmap != null && ourText != null) {
            dialogView = inflater.inflate(R.layout.block_claim_rotate_coin_dialog_our_ads, null);
            ImageView ourAdsImage = dialogView.findViewById(R.id.ourAdsImage);
            ourAdsImage.setImageBitmap(ourBitmap);
            ourAdsImage.setClickable(true);
            ourAdsImage.setOnClickListener(this);
        } else {
            dialogView = inflater.inflate(R.layout.block_claim_rotate_coin_dialog, null);
        }
        this.setCancelable(true);

        // Each control is optional. Whichever ones the inflated layout contains report their own
        // view, so the listener can tell x2 from claim by the view it receives.
        RelativeLayout x2Button = dialogView.findViewById(R.id.buttonX2);
        if (x2Button != null) {
            x2Button.setOnClickListener(this);
        }
        Button claimButton = dialogView.findViewById(R.id.claimButton);
        if (claimButton != null) {
            claimButton.setOnClickListener(this);
        }
        return dialogView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag here lets clicks through again once the fragment is resumed.
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stays true until the next onResume or onCreateView resets it.
        stateSaved = true;
    }
}
