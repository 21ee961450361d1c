/*
 * Offers a hint in exchange for watching an ad. The hint and cancel buttons both notify an
 * optional listener and close the dialog, which back or an outside touch cannot dismiss. The
 * listener receives the hint button's view, or null when the user cancels.
 */
package dalmelix.karavan.sudoku.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

public class HintsDialog extends DialogFragment implements View.OnClickListener {

	private View.OnClickListener hintListener;

	public void setOnHintListener(View.OnClickListener listener) {
		this.hintListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (hintListener != null) {
			// Maps the cancel button to null, so the listener only has to check for a non-null
			// view to know a hint was asked for; other views pass through unchanged.
			v = (v == null || v.getId() != R.id.adHintCancel) ? v : null;
			hintListener.onClick(v);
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


		View v = inflater.inflate(R.layout.hints_dialog, null);
		// Not cancellable, so the two buttons are the only way out.
		setCancelable(false);

		View button = (Button) v.findViewById(R.id.adHintCancel);
		if (button != null)
			button.setOnClickListener(this);


		button = v.findViewById(R.id.adHintButton);
		if (button != null)
			button.setOnClickListener(this);

		View mainLayout = v.findViewById(R.id.themeMainLayout);
		if (mainLayout != null) {
			// Uses the themed background from GamePrefs so the dialog follows the chosen theme.
			mainLayout.setBackground(GamePrefs.getBackgroundDrawable(inflater.getContext()));
		}

		return v;
	}

}
