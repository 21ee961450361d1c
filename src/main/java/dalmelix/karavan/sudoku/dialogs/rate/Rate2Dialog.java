/*
 * Second rating step, reached from the "yes" path of Rate1Dialog. It logs "rateDialog2" each time
 * its view is created. The five-star button logs its own event and opens the app's store page
 * through ReviewHelper. Either button then dismisses the dialog.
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

import app.sudoku.gui.ReviewHelper;

import dalmelix.karavan.sudoku.R;

public class Rate2Dialog extends DialogFragment implements View.OnClickListener {

    public Rate2Dialog() {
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

        View view = inflater.inflate(R.layout.dialog_rate_2, null);

        view.findViewById(R.id.rate5stars).setOnClickListener(this);
        view.findViewById(R.id.rate2no).setOnClickListener(this);
        Analytics2.reportEvent("rateDialog2");
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(final View v) {

        // Only rate5stars acts; rate2no falls through to the dismiss.
        if (v.getId() == R.id.rate5stars) {
            Analytics2.reportEvent("5stars pressed");
            Activity activity = getActivity();
            // When the fragment is detached, the store page is skipped but the analytics event
            // above has already been sent.
            if (activity != null) {
                ReviewHelper.openOwnStorePage(activity);
            }
        }
        // Runs for both buttons.
        dismiss();
    }
}
