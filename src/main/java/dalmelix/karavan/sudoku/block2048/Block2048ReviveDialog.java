/*
 * Shows the game-over offer with best and current scores, a revive button, a cancel button and a
 * 10-second countdown. Every exit reaches onClick: either button, back, an outside touch or the
 * countdown ending. onClick dismisses, stops the timer and forwards the view to the caller's
 * listener, passing null for cancel and expiry. stateSaved and expiryPending track whether the
 * fragment state has been saved, so no dismiss is attempted then. A countdown that ends in that
 * window is held and replayed in onResume.
 */
package dalmelix.karavan.sudoku.block2048;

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

import java.util.concurrent.TimeUnit;

public class Block2048ReviveDialog extends DialogFragment implements View.OnClickListener {
	private View.OnClickListener clickListener;
	/**
	 * Non-null only while counting. cancelTimer and onFinish reset it to null, so a later cancel
	 * does nothing.
	 */
	private CountDownTimer countDownTimer;
	private TextView counterView;
	private int bestScore;
	private int currentScore;
	/**
	 * stateSaved is true from onSaveInstanceState until the next onResume or onCreateView.
	 * expiryPending records a countdown that ended in that span.
	 */
	private boolean stateSaved = false;
	private boolean expiryPending = false;

	private void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Set both scores before showing the dialog, since onCreateView is the only place they are
	 * written to the text views.
	 */
	public void setBestScore(int score) {
		this.bestScore = score;
	}
	
	public void setCurrentScore(int score) {
		this.currentScore = score;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Stopping the timer first keeps expiry from firing a second onClick after the cancel.
		cancelTimer();
		onClick(null);
	}

	@Override
	public void onClick(View view) {
		// Clicks after the instance state was saved are ignored
		if (!stateSaved) {
			// Dismissing a fragment after its state was saved throws in the framework, which is
			// why the whole block is skipped then.
			dismiss();
			cancelTimer();

			if (clickListener != null) {
				clickListener.onClick(view);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		stateSaved = false;

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.CENTER);

		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(wmlp);
		
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		
		View view = inflater.inflate(dalmelix.karavan.sudoku.R.layout.block_2048_revive_dialog, null);
		setCancelable(true);

		View v = view.findViewById(dalmelix.karavan.sudoku.R.id.bestScoreNumber);
		
		if (v != null) {
			((TextView) v).setText(String.valueOf(bestScore));
		}
		
		v = view.findViewById(dalmelix.karavan.sudoku.R.id.currentScoreNumber);
		
		if (v != null) {
			((TextView) v).setText(String.valueOf(currentScore));
		}

		// In this layout the revive button is a RelativeLayout; the cast only checks that.
		v = (RelativeLayout) view.findViewById(dalmelix.karavan.sudoku.R.id.reviveButton);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = (Button) view.findViewById(dalmelix.karavan.sudoku.R.id.cancelButton);
		if (v != null) {
			v.setOnClickListener(this);
		}

		View mainLayout = view.findViewById(dalmelix.karavan.sudoku.R.id.themeMainLayout);

		if (mainLayout != null) {
			mainLayout.setBackground(GamePrefs.getBackgroundDrawable(inflater.getContext()));
		}
		
		counterView = view.findViewById(dalmelix.karavan.sudoku.R.id.reviveCounter);
		
		// Counts down 10 seconds, then closes the dialog as if cancelled
		countDownTimer = new CountDownTimer(10000L, 500L) {
			@Override
			public void onFinish() {
				// Cleared first so that cancelTimer, reached through onClick, does not cancel a
				// timer that has already finished.
				countDownTimer = null;
				if (stateSaved) {
					expiryPending = true;
				} else {
					onClick(null);
				}
			}

			@Override
			public void onTick(long l) {
				if (counterView != null) {
					// Ticks arrive every 500 ms and toSeconds truncates, so 9500 ms remaining
					// shows 9.
					counterView.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(l)));
				}
			}
		};
		
		countDownTimer.start();
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays an expiry that happened while the state was saved, now that dismiss is allowed
		// again.
		stateSaved = false;
		if (expiryPending) {
			expiryPending = false;
			onClick(null);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown when the view goes away, so onTick and onFinish do not run against a
		// removed view.
		cancelTimer();
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}
}
