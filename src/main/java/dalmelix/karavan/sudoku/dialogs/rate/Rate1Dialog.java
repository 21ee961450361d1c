/*
 * First step of the rating prompt: it asks a yes/no question and logs "rateDialog1" each time its
 * view is created. Yes opens Rate2Dialog. No opens StarsRate3Dialog and records through GamePrefs
 * that rating should not be asked again. The dialog then dismisses itself in both cases.
 */
package dalmelix.karavan.sudoku.dialogs.rate;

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

import analytics.Analytics2;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

public class Rate1Dialog extends DialogFragment implements View.OnClickListener {

    /**
     * Being cancelable, back or an outside touch closes this dialog with no follow-up dialog and
     * no preference change.
     */
    public Rate1Dialog() {
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        View view = inflater.inflate(R.layout.dialog_rate_1, null);

        view.findViewById(R.id.rate1yes).setOnClickListener(this);
        view.findViewById(R.id.rate1no).setOnClickListener(this);
        Analytics2.reportEvent("rateDialog1");
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(final View v) {

        // Only rate1yes and rate1no are wired to this listener, so any id other than rate1yes is
        // the "no" path.
        if (v.getId() == R.id.rate1yes) {
            Activity activity = getActivity();
            // When the fragment is detached, no follow-up dialog is shown, but dismiss still runs
            // below.
            if (activity != null) {
               // The follow-up dialog is shown on the activity's fragment manager, so dismissing
               // this dialog afterwards does not remove it.
               new Rate2Dialog().show(activity.getFragmentManager(), "dlg2");
            }
        }else {
            Activity activity = getActivity();
            if (activity != null) {
                new StarsRate3Dialog().show(activity.getFragmentManager(),"dlg3");
                GamePrefs.setNeverAskRate(activity);
            }
        }
        dismiss();
    }
}
