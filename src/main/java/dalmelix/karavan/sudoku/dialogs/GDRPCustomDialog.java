/*
 * Asks the user for data consent and stores the answer in GamePrefs. Yes and ad-free both record
 * consent as given, and no records it as refused. Ad-free also opens the subscription screen, and
 * every button closes the dialog.
 */
package dalmelix.karavan.sudoku.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.subscription.SubscriptionActivity;

public class GDRPCustomDialog extends DialogFragment implements View.OnClickListener {


    private int alpha = 255;

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The view id picks the choice; a click from any other view stores nothing but still
        // dismisses.
        if (id == R.id.gdrpYes) {
            GamePrefs.setGdprConsent(getActivity(), true);

        } else if (id == R.id.gdrpNo)
            GamePrefs.setGdprConsent(getActivity(), false);

        else if (id == R.id.gdrpAdFree) {
            GamePrefs.setGdprConsent(getActivity(), true);

            Intent i = new Intent(getActivity(), SubscriptionActivity.class);
            startActivity(i);
        }
        dismiss();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setGravity(Gravity.CENTER);

        View v = inflater.inflate(R.layout.gdrp_dialog, null);

        TextView  t = v.findViewById(R.id.gdrpTextView);
        // Lets the user tap links in the consent text.
        t.setMovementMethod(LinkMovementMethod.getInstance());

        v.findViewById(R.id.gdrpYes).setOnClickListener(this);
        v.findViewById(R.id.gdrpNo).setOnClickListener(this);
        v.findViewById(R.id.gdrpAdFree).setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {

        super.onResume();
        // getDialog is null when the fragment is not shown as a dialog, and the window is then
        // left alone.
        if (getDialog() == null)
            return;

        // Stretches the dialog to full screen width while its height follows the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


}
