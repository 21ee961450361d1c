/*
 * Promotes installing another app from the store. The install button opens the store page through
 * ReviewHelper, the close button does nothing more, and either one closes the dialog. After
 * dismissal the host activity is told through ThemeDialog.ThemeListener.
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
import app.sudoku.gui.ReviewHelper;

public class NoAdsDialog extends DialogFragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Any click other than install only dismisses.
		if(v.getId()==R.id.installFromGP){
			ReviewHelper.openPromoAppStore(getActivity());
		}

		dismiss();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		getDialog().getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(lp);
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Hides the status and navigation bars; with the sticky immersive flag, they return
		// briefly on a swipe and then hide again.
		getDialog().getWindow().getDecorView()
	      .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE|
View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| 
View.SYSTEM_UI_FLAG_FULLSCREEN |
View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		
		View v = inflater.inflate(R.layout.no_ads_dialog, null);
		
		View button = v.findViewById(R.id.installFromGP);
		button.setOnClickListener(this);
		
		button = v.findViewById(R.id.adDialogClose);
		button.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
        super.onDismiss(dialog);
        Activity hostActivity = getActivity();
        // The host must implement ThemeDialog.ThemeListener; the null check covers a dialog
        // already detached from its activity.
        if(hostActivity!=null)
        	((ThemeDialog.ThemeListener)hostActivity).onThemeDismissed();
	}


}
