/*
 * Offers a hammer for an ad or for 100 or 250 coins, using the same button ids as
 * DropNumberHammersOneDialog but its own layout. Each click and each cancel goes to the one
 * listener set through setClickListener, and the dialog then dismisses itself. The listener reads
 * the view id to learn the choice; a null view means the dialog was cancelled by back or an
 * outside touch.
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
import android.widget.TextView;

import dalmelix.karavan.sudoku.R;

public class DropNumberHammersTwoDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener clickListener;

    /**
     * Set this before showing the dialog; with no listener, every button only dismisses it.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel becomes onClick(null), so the listener sees a null view whenever the player
        // closes the dialog without choosing.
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
        View rootView = inflater.inflate(R.layout.drop_number_hammers_two_dialog, null);
        // Cancelable, so back or a touch outside leads to onCancel above.
        setCancelable(true);
        Button buttonAds = rootView.findViewById(R.id.showAdButton);
        // The null checks let this layout omit any of the ad or coin views.
        if (buttonAds != null) {
            buttonAds.setOnClickListener(this);
        }
        Button buttonCoin = rootView.findViewById(R.id.hammer100CoinButton);
        if (buttonCoin != null) {
            buttonCoin.setOnClickListener(this);
        }
        TextView textView100 = rootView.findViewById(R.id.coin100Text);
        if (textView100 != null) {
            // The 100 and 250 labels are hard-coded here and have to match the prices the listener
            // applies to hammer100CoinButton and hammer250CoinButton.
            textView100.setText(String.valueOf(100));
        }
        Button button250Coins = rootView.findViewById(R.id.hammer250CoinButton);
        if (button250Coins != null) {
            button250Coins.setOnClickListener(this);
        }
        TextView textView250 = rootView.findViewById(R.id.coin250Text);
        if (textView250 != null) {
            textView250.setText(String.valueOf(250));
        }
        return rootView;
    }
}
