/*
 * Shows the pause menu as a full-width, title-less, immersive dialog and forwards each button
 * press to one listener set by the caller. Cancel reaches that listener as a click with a null
 * view, so the caller handles every way the dialog closes in one place. The dialog dismisses
 * itself after forwarding.
 */
package dalmelix.karavan.sudoku.block2048;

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

import dalmelix.karavan.sudoku.GamePrefs;

public class Block2048PauseDialog extends DialogFragment implements View.OnClickListener {
	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Back press or an outside touch arrives here. Passing null lets the listener tell a
		// cancel apart from a button.
		onClick(null);
	}
	
	@Override
	public void onClick(View view) {
		// The listener runs before dismiss, so it can open the next dialog while this one is still
		// showing.
		if (clickListener != null) {
			clickListener.onClick(view);
		}
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog window's feature is requested before the content is inflated, as the
		// framework requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.CENTER);

		// Widens the window to the full screen width; the height follows the layout.
		WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
		wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(wmlp);
		
		// Uses the same immersive flags as the activity, so showing the dialog does not bring back
		// the system bars.
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


		View view = inflater.inflate(dalmelix.karavan.sudoku.R.layout.block_2048_pause_dialog, null);
		setCancelable(true);

		// Each button is wired only if the layout contains it, so a missing id leaves that action
		// unavailable instead of crashing.
		View button = (Button) view.findViewById(dalmelix.karavan.sudoku.R.id.homeButton);

		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (Button) view.findViewById(dalmelix.karavan.sudoku.R.id.paletteButton);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (Button) view.findViewById(dalmelix.karavan.sudoku.R.id.fieldTypeButton);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (Button) view.findViewById(dalmelix.karavan.sudoku.R.id.resetButton);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (Button) view.findViewById(dalmelix.karavan.sudoku.R.id.continueButton);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View mainLayout = view.findViewById(dalmelix.karavan.sudoku.R.id.themeMainLayout);

		if (mainLayout != null) {
			// The theme background makes the dialog follow the current palette.
			mainLayout.setBackground(GamePrefs.getBackgroundDrawable(inflater.getContext()));
		}

		return view;
	}
}
