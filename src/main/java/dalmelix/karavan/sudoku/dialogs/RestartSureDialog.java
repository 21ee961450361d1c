/*
 * Asks the user to confirm a restart. Yes calls the host activity as a RestartConfirmListener and
 * no only closes. Either way the host then hears of the dismissal through
 * ThemeDialog.ThemeListener, so it must implement both interfaces.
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

import dalmelix.karavan.sudoku.R;

public class RestartSureDialog extends DialogFragment implements View.OnClickListener {

	public interface RestartConfirmListener {
		void onRestartConfirmed();
	}


	@Override
	public void onClick(View v) {
		// Any view other than yes counts as a refusal.
		if (v.getId() == R.id.yesButton) {
			Activity hostActivity = getActivity();
			// Skipped when the fragment is detached, in which case the restart is silently
			// dropped.
			if (hostActivity != null)
				((RestartConfirmListener) hostActivity).onRestartConfirmed();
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

		// Keeps the status and navigation bars hidden while the dialog is up; a swipe shows them
		// only briefly.
		getDialog().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


		View v = inflater.inflate(R.layout.restart_sure, null);

		View  button = v.findViewById(R.id.yesButton);
		button.setOnClickListener(this);

		button = v.findViewById(R.id.noButton);
		button.setOnClickListener(this);

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The host is notified after super.onDismiss, so the dialog is already removed when the
		// host reacts.
		super.onDismiss(dialog);
		Activity hostActivity = getActivity();
		if (hostActivity != null)
			((ThemeDialog.ThemeListener) hostActivity).onThemeDismissed();
	}

}
