/*
 * Asks the user to confirm placing a value in a board cell. The caller stores the cell and value
 * with setNumberTarget before showing the dialog. Yes hands them to the host activity as a
 * NumberConfirmListener and no just closes. Either way the host hears of the dismissal through
 * ThemeDialog.ThemeListener.
 */
package dalmelix.karavan.sudoku.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import game.BoardCell;
import dalmelix.karavan.sudoku.R;

public class NumberSureDialog extends DialogFragment implements View.OnClickListener {

	public interface NumberConfirmListener {
		void onNumberConfirmed(BoardCell target, int value);
	}

	/**
	 * Held until yes is clicked; null and 0 until setNumberTarget runs.
	 */
	private BoardCell target;
	private int value;

	public void setNumberTarget(BoardCell target, int value) {
		this.target = target;
		this.value = value;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yesButton) {
			Activity hostActivity = getActivity();
			// The host must implement NumberConfirmListener; without an attached activity the
			// choice is dropped.
			if (hostActivity != null)
				((NumberConfirmListener) hostActivity).onNumberConfirmed(target, value);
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

		View v = inflater.inflate(R.layout.number_sure, null);

		View button = v.findViewById(R.id.yesButton);
		button.setOnClickListener(this);

		button = v.findViewById(R.id.noButton);
		button.setOnClickListener(this);

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Called for yes and no alike, so the host learns the dialog closed whatever the answer;
		// the host must implement ThemeDialog.ThemeListener.
		super.onDismiss(dialog);
		Activity hostActivity = getActivity();
		if (hostActivity != null)
			((ThemeDialog.ThemeListener) hostActivity).onThemeDismissed();
	}

}
