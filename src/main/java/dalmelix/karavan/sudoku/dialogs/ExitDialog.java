/*
 * Shows a confirmation dialog whose yes and no buttons, and cancelling by back or an outside
 * touch, all forward to one optional listener and then close the dialog. The listener tells the
 * choices apart by the view it receives, which is null on cancel.
 */
package dalmelix.karavan.sudoku.dialogs;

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

import dalmelix.karavan.sudoku.R;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

	private View.OnClickListener exitListener;

	public void setOnExitListener(View.OnClickListener listener) {
		this.exitListener = listener;
	}

	/**
	 * Cancelling is reported like a click with a null view, so the listener must accept null.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		onClick(null);
	}
	@Override
	public void onClick(View v) {
		// With no listener set, the dialog just closes.
		if (exitListener != null)
			exitListener.onClick(v);

		dismiss();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature must be requested before any content is attached to the window, which
		// is why this runs first.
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


		View v = inflater.inflate(R.layout.exit_dialog, null);
		setCancelable(true);

		View button = (Button) v.findViewById(R.id.yesButton);
		if (button != null)
			button.setOnClickListener(this);


		button = (Button) v.findViewById(R.id.noButton);
		if (button != null)
			button.setOnClickListener(this);
		

		return v;
	}

}
