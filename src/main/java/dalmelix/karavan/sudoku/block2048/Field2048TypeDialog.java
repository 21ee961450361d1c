/*
 * Lets the player pick a 4x4, 5x5 or 6x6 board in a full-width immersive dialog. It forwards the
 * pressed button to the caller's listener, which tells the sizes apart by view id. Cancelling
 * forwards a null view so the caller can restore its own screen state, and the dialog dismisses
 * itself after every forward.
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
import dalmelix.karavan.sudoku.R;

public class Field2048TypeDialog extends DialogFragment implements View.OnClickListener {
	private View.OnClickListener clickListener;

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// A null view marks a cancel by back or an outside touch, not a size choice.
		onClick(null);
	}
	
	@Override
	public void onClick(View view) {
		// The listener runs first, then dismiss. Unlike the revive dialog, there is no saved-state
		// check here.
		if (clickListener != null) {
			clickListener.onClick(view);
		}
		dismiss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

		// Inflated without a parent, so the width comes from the window attributes set above, not
		// from a container.
		View view = inflater.inflate(R.layout.block_2048_field_type_dialog, null);
		setCancelable(true);

		// The buttons are found by the same ids the activity's listener switches on, and any
		// missing one is not wired.
		View v = (Button) view.findViewById(R.id.Field4x4);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = (Button) view.findViewById(R.id.Field5x5);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = (Button) view.findViewById(R.id.Field6x6);
		if (v != null) {
			v.setOnClickListener(this);
		}

		View mainLayout = view.findViewById(R.id.themeMainLayout);

		if (mainLayout != null) {
			mainLayout.setBackground(GamePrefs.getBackgroundDrawable(inflater.getContext()));
		}
		return view;
	}
}
