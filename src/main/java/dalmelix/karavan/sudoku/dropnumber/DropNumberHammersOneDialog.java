/*
 * Offers the player a hammer in return for watching an ad or spending 100 or 250 coins, but
 * carries out none of these itself. Every button click, and cancelling by back or an outside
 * touch, is forwarded to the single listener given by setClickListener, and the dialog then
 * dismisses itself. The caller tells the choices apart by the clicked view's id; a cancel arrives
 * as a null view.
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

public class DropNumberHammersOneDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener clickListener;

    /**
     * Must be set before the dialog is shown. Without it, every button simply closes the dialog.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is routed through onClick with a null view, so the listener has to accept null
        // as "closed without a choice".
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
        View rootView = inflater.inflate(R.layout.drop_number_hammers_one_dialog, null);
        // Makes back and outside touches close the dialog, which leads into onCancel above.
        setCancelable(true);
        Button buttonAds = rootView.findViewById(R.id.showAdButton);
        // Each view is null-checked, so the layout may leave out any of these buttons or labels
        // without a crash.
        if (buttonAds != null) {
            buttonAds.setOnClickListener(this);
        }
        Button buttonCoin = rootView.findViewById(R.id.hammer100CoinButton);
        if (buttonCoin != null) {
            buttonCoin.setOnClickListener(this);
        }
        TextView textView100 = rootView.findViewById(R.id.coin100Text);
        if (textView100 != null) {
            // The coin prices shown come from these literals, not from the layout, and must agree
            // with whatever the listener charges for the matching button id.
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
