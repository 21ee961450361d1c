/*
 * Collects a star rating and free text and reports them as one analytics event,
 * "rateDialog3Stars", whose value is a hand-built JSON string. The submitted flag keeps the report
 * to one per shown view. A button press reports "YES" or "CANCEL" and sets the flag. Then dismiss
 * triggers onDismiss, which sees the flag and does not report again. Closing any other way reports
 * "dismiss".
 */
package dalmelix.karavan.sudoku.dialogs.rate;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;

import analytics.Analytics2;

import dalmelix.karavan.sudoku.R;

import org.json.JSONObject;

public class StarsRate3Dialog extends DialogFragment implements View.OnClickListener {

    private EditText descriptionEdit;
    /**
     * Set by sendResult and reset in onCreateView; onDismiss reads it.
     */
    private boolean submitted = false;

    public StarsRate3Dialog() {
        setCancelable(true);
    }

    /**
     * Example: for "YES", a rating of 4.0 and the text He said "hi", this builds
     * {"ButtonPressed":"YES", "stars":"4.0", "Text":"He said \"hi\""}. With both widgets null the
     * result is {"ButtonPressed":"dismiss"}.
     */
    private void sendResult(String buttonPressed) {
        String resultString = "{\"ButtonPressed\":\"" + buttonPressed;
        // Each optional part first closes the previous value's quote, which is why the final
        // suffix only has to close the last one.
        if (ratingBar != null) {
            resultString += "\", \"stars\":\"" + ratingBar.getRating();
        }
        if (descriptionEdit != null) {
            // escape the user's text so it stays a valid JSON string
            String quotedText = JSONObject.quote(String.valueOf(descriptionEdit.getText()));
            // JSONObject.quote wraps its result in double quotes. Stripping the first and last
            // character keeps just the escaped body, and the surrounding quotes come from this
            // template instead.
            resultString += "\", \"Text\":\"" + quotedText.substring(1, quotedText.length() - 1);
        }
        resultString += "\"}";
        Analytics2.reportEventWithValue("rateDialog3Stars", resultString);
        submitted = true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated view starts unsubmitted, so it reports again.
        submitted = false;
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

        View view = inflater.inflate(R.layout.dialog_stars_rate_3, null);

        view.findViewById(R.id.rate3yes).setOnClickListener(this);
        view.findViewById(R.id.rate3no).setOnClickListener(this);
        ratingBar = view.findViewById(R.id.ratingBar);
        descriptionEdit = view.findViewById(R.id.rateDescription);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Back, an outside touch, or any dismissal that did not come through a button still
        // reports the current rating and text as "dismiss".
        if (!submitted) {
            sendResult("dismiss");
        }
        super.onDismiss(dialog);
    }

    private RatingBar ratingBar;

    @Override
    public void onClick(final View v) {
        // rate3no, and any other view routed here, counts as "CANCEL".
        String resultString = (v.getId() == R.id.rate3yes ?  "YES" :  "CANCEL");
        sendResult(resultString);
        dismiss();

    }
    
}
