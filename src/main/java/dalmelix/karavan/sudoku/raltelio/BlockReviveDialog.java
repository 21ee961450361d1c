/*
 * Offers a revive choice after play ends, showing the best and current scores and a ten-second
 * countdown. Clicks on the revive or cancel control, a cancel, and the countdown running out all
 * go through onClick. onClick dismisses, stops the timer and passes the view, or null for a cancel
 * or expiry, to the listener. stateSaved is set in onSaveInstanceState and cleared in onCreateView
 * and onResume, and it blocks dismissing while fragment state is saved. An expiry during that time
 * is recorded in expiryPending and replayed by onResume.
 */
package dalmelix.karavan.sudoku.raltelio;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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

public class BlockReviveDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Set before the dialog is shown, because both scores are read only in onCreateView.
     */
    private int bestScore;
    private int currentScore;
    private View.OnClickListener listener;
    /**
     * True from onSaveInstanceState until the next onResume. During that time dismissing would
     * commit a fragment transaction after state was saved.
     */
    private boolean stateSaved = false;
    /**
     * Set when the countdown ends while stateSaved is true, so that onResume can deliver the
     * expiry later.
     */
    private boolean expiryPending = false;
    private TextView reviveCounter;

    private CountDownTimer reviveTimer;

    /**
     * Nulling the field lets onClick, onCancel and onDestroyView each call this without harm if
     * the timer is already gone.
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

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelTimer();
        onClick(null);
    }

    @Override
    public void onClick(View v) {
        // Button clicks that arrive while state is saved are dropped, not queued. Only the
        // countdown expiry is deferred.
        if (!stateSaved) {
            this.dismiss();
            // Cancelling here stops onFinish from calling onClick a second time after a button
            // click has already dismissed the dialog.
            cancelTimer();
            if (listener != null) {
                listener.onClick(v);
            }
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
        View dialogView = inflater.inflate(R.layout.block_revive_dialog, null);
        this.setCancelable(true);

        TextView bestScoreNumber = dialogView.findViewById(R.id.bestScoreNumber);
        if (bestScoreNumber != null) {
            bestScoreNumber.setText(String.valueOf(bestScore));
        }
        TextView currentScoreNumber = dialogView.findViewById(R.id.currentScoreNumber);
        if (currentScoreNumber != null) {
            currentScoreNumber.setText(String.valueOf(currentScore));
        }

        RelativeLayout reviveButton = dialogView.findViewById(R.id.reviveButton);
        if (reviveButton != null) {
            reviveButton.setOnClickListener(this);
        }

        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        View main = dialogView.findViewById(R.id.themeMainLayout);
        if (main != null) {
            Drawable drawable = GamePrefs.getBackgroundDrawable(inflater.getContext());
            main.setBackground(drawable);
        }
        reviveCounter = dialogView.findViewById(R.id.reviveCounter);
        // Runs ten seconds and ticks every 500 ms. The counter shows whole seconds left,
        // truncated, so 9,700 ms remaining shows 9.
        reviveTimer = new CountDownTimer(10_000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (reviveCounter != null) {
                    reviveCounter.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                // Cleared first because the timer has already finished, so the later cancelTimer
                // call has nothing to stop.
                reviveTimer = null;
                if (stateSaved) {
                    expiryPending = true;
                } else {
                    // Expiry is reported as a null view, the same as a cancel, so the listener
                    // cannot tell the two apart.
                    BlockReviveDialog.this.onClick(null);
                }
            }
        };
        reviveTimer.start();
        return dialogView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        if (expiryPending) {
            expiryPending = false;
            onClick(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown when the view is torn down, so ticks no longer write to the detached
        // counter and onFinish does not fire.
        cancelTimer();
        super.onDestroyView();
    }
}
