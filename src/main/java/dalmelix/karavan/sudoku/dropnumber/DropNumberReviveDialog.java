/*
 * Offers to continue a lost game, shows the best and current score, and counts down ten seconds.
 * Revive, cancel, back and timer expiry all end in onClick. onClick dismisses the dialog, stops
 * the timer and passes the view to the revive listener, or null for cancel and expiry. Between
 * onSaveInstanceState and onResume, dismissing is not allowed, so the dismissed flag blocks
 * onClick during that window. A countdown that expires inside that window is remembered in
 * expiryPending and replayed in onResume.
 */
package dalmelix.karavan.sudoku.dropnumber;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

import java.util.concurrent.TimeUnit;

public class DropNumberReviveDialog extends DialogFragment implements View.OnClickListener {

    /**
     * True from onSaveInstanceState until onResume or a new view; while it is set, onClick does
     * nothing.
     */
    private boolean dismissed = false;
    /**
     * Set when the countdown finishes while dismissed is true; onResume consumes it.
     */
    private boolean expiryPending = false;
    private View.OnClickListener reviveListener;
    private TextView counterText;
    private int bestScore;
    private int currentScore;
    /**
     * Null whenever no countdown is running.
     */
    private CountDownTimer reviveTimer;

    /**
     * Can be called any number of times; after the first call it does nothing.
     */
    private void cancelTimer() {
        if (reviveTimer != null) {
            reviveTimer.cancel();
            reviveTimer = null;
        }
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    public void setReviveListener(View.OnClickListener clickListener) {
        this.reviveListener = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The countdown is stopped first so its onFinish cannot fire later, then the cancel is
        // forwarded as a null view.
        cancelTimer();
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        // The fragment manager is null when the fragment is not attached. In that case, as during
        // the saved-state window, the call returns without reaching the listener.
        if (dismissed || getFragmentManager() == null) {
            return;
        }
        // The dialog is dismissed and the timer stopped before the listener runs.
        dismiss();
        cancelTimer();
        if (reviveListener != null) {
            reviveListener.onClick(v);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, a fragment transaction such as dismiss() throws
        // IllegalStateException, so onClick must not dismiss until onResume clears this flag.
        dismissed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // State may be changed again once resumed, so dismiss() is allowed again.
        dismissed = false;
        // Replays a countdown expiry that happened while the state was saved, forwarding it as a
        // null view.
        if (expiryPending) {
            expiryPending = false;
            onClick(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown with the view, so no tick writes to the old counterText and no late
        // onFinish fires.
        cancelTimer();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dismissed = false;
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
        View rootView = inflater.inflate(R.layout.drop_number_revive_dialog, null);
        setCancelable(true);
        TextView bestScoreView = rootView.findViewById(R.id.bestScoreNumber);
        if (bestScoreView != null) {
            bestScoreView.setText(String.valueOf(bestScore));
        }
        TextView currentScoreView = rootView.findViewById(R.id.currentScoreNumber);
        if (currentScoreView != null) {
            currentScoreView.setText(String.valueOf(currentScore));
        }
        RelativeLayout reviveButton = rootView.findViewById(R.id.reviveButton);
        if (reviveButton != null) {
            reviveButton.setOnClickListener(this);
        }
        Button cancelButton = rootView.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        View backgroundLayout = rootView.findViewById(R.id.themeMainLayout);
        if (backgroundLayout != null) {
            backgroundLayout.setBackground(GamePrefs.getBackgroundDrawable(inflater.getContext()));
        }


        // Ten seconds in total (10,000 ms), refreshed every 500 ms.
        final long revivePeriod = 10 * 1000L;
        final long refreshPeriod = 500;


        counterText = rootView.findViewById(R.id.reviveCounter);
        // onTick truncates to whole seconds, for example 9,600 ms left shows "9" and 400 ms shows
        // "0". Ticking twice a second keeps the truncation from skipping a visible second.
        reviveTimer = new CountDownTimer(revivePeriod, refreshPeriod) {
            @Override
            public void onFinish() {
                // Cleared before onClick, so the cancelTimer call inside onClick does not touch
                // the timer that just finished.
                reviveTimer = null;
                if (dismissed) {
                    expiryPending = true;
                } else {
                    onClick(null);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (counterText != null) {
                    counterText.setText(
                        String.valueOf(
                           TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                        )
                    );
                }
            }
        };
        // Each new view starts a fresh full countdown; the previous one was cancelled in
        // onDestroyView.
        reviveTimer.start();
        return rootView;
    }
}
