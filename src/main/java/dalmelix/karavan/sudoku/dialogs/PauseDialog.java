/*
 * Shows the pause screen, which the user can leave only through its buttons. Continue shows an
 * IronSource interstitial when one is ready and restarts the play screen's idle timer. The other
 * button also restarts the timer and opens the subscription screen. Both close the dialog, after
 * which the host is told through ThemeDialog.ThemeListener.
 */
package dalmelix.karavan.sudoku.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ironsource.mediationsdk.IronSource;

import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.subscription.SubscriptionActivity;
import dalmelix.karavan.sudoku.subscription.SubscriptionStore;
import app.sudoku.gui.SudokuPlayActivity;

public class PauseDialog extends DialogFragment implements View.OnClickListener {

    public PauseDialog() {

        // Set in the constructor so back and outside taps cannot close the pause screen without a
        // choice.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.pauseContinue) {
            // If no interstitial is loaded, the game simply resumes without one.
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial("DefaultInterstitial");
            }
            Activity hostActivity = getActivity();
            // The idle timer is reset only when the host is the play screen; other hosts skip it.
            if (hostActivity instanceof SudokuPlayActivity) {
                ((SudokuPlayActivity) hostActivity).resetIdleTimer();
            }
        } else {

            // Any click other than continue lands here, which in this layout is the no-ads button.
            Activity hostActivity = getActivity();

            if (hostActivity instanceof SudokuPlayActivity) {
                ((SudokuPlayActivity) hostActivity).resetIdleTimer();
            }

            // A live activity is needed to build the intent; when detached, the subscription
            // screen is not opened but the dialog still closes.
            if (hostActivity != null) {
                Intent i = new Intent(hostActivity, SubscriptionActivity.class);
                startActivity(i);
            }
        }

        dismiss();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getDialog().getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        View v = inflater.inflate(R.layout.pause_dialog, null);

        View button = v.findViewById(R.id.pauseContinue);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.pauseNoAds);
        button.setOnClickListener(this);
        // Premium users get an invisible no-ads button, which keeps the continue button in place.
        if (SubscriptionStore.isPremium(getActivity())) {
            button.setVisibility(View.INVISIBLE);
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity hostActivity = getActivity();
        if (hostActivity != null)
            ((ThemeDialog.ThemeListener) hostActivity).onThemeDismissed();
    }

}
