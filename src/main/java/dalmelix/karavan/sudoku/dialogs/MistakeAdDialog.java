/*
 * Shown after a mistake, this non-cancellable dialog offers three ways on: watch a rewarded ad to
 * continue, start a new game, or open the subscription screen. The continue path saves progress
 * and refreshes the status labels only once the ad completes, while the no-ads path does so at
 * once. When the dialog goes away it tells the host through ThemeDialog.ThemeListener, unless the
 * new-game path turned that off.
 */
package dalmelix.karavan.sudoku.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import subscription.ActivityChecker;
import app.ads.applovin.AdsManager;
import analytics.Analytics;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.subscription.SubscriptionActivity;
import dalmelix.karavan.sudoku.subscription.SubscriptionStore;
import app.sudoku.gui.SudokuPlayActivity;

public class MistakeAdDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Cleared only by the new-game path so the host is not told of that dismissal; reset to true
     * each time the view is built.
     */
    public boolean shouldNotifyOnDismiss = true;

    public MistakeAdDialog() {

        setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.adContinueButton:
                final Activity hostActivity = getActivity();

                // Captures the activity now, since the callback may run after the dialog is gone,
                // when getActivity would return null.
                Runnable onAdComplete = () -> {
                    if (hostActivity instanceof SudokuPlayActivity) {
                        ((SudokuPlayActivity) hostActivity).saveProgress();
                        ((SudokuPlayActivity) hostActivity).updateStatusLabels();
                    }
                };

                // When ads are blocked, the click is ignored and the dialog stays open.
                if (ActivityChecker.isAdBlocked(hostActivity)) return;

                // In reward mode the ad is shown only if one is loaded; otherwise a toast says so
                // and the dialog stays open for another try. Outside reward mode the ad is
                // requested without that check.
                if (ActivityChecker.isRewardMode()) {
                    if (AdsManager.isRewardedReady()) {
                        Analytics.logAdRequest(hostActivity);
                        AdsManager.getInstance(hostActivity).showRewarded(
                                null,
                                onAdComplete,
                                GamePrefs.getGameTypeName(),
                                "MISTAKE_AD"
                        );
                        dismiss();
                    } else {
                        Toast.makeText(hostActivity, R.string.no_ad_ready, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Analytics.logAdRequest(hostActivity);
                    AdsManager.getInstance(hostActivity).showRewarded(
                            null,
                            onAdComplete,
                            GamePrefs.getGameTypeName(),
                            "MISTAKE_AD"
                    );
                    dismiss();
                }
                break;

            case R.id.mistakeNewGameButton:
                ((SudokuPlayActivity) getActivity()).exitOrNewGame();
                // Set after exitOrNewGame so the dismiss that follows does not also notify the
                // host.
                shouldNotifyOnDismiss = false;
                dismiss();
                break;

            case R.id.mistakeNoAds:
                Intent i = new Intent(getActivity(), SubscriptionActivity.class);
                startActivity(i);
                if (getActivity() instanceof SudokuPlayActivity) {
                    SudokuPlayActivity playActivity = (SudokuPlayActivity) getActivity();
                    playActivity.saveProgress();
                    playActivity.updateStatusLabels();
                }
                dismiss();
                break;
        }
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


        View v = inflater.inflate(R.layout.mistake_ad_dialog, null);

        View button = v.findViewById(R.id.adContinueButton);
        button.setOnClickListener(this);

        button = v.findViewById(R.id.mistakeNewGameButton);
        button.setOnClickListener(this);

        AdsManager.getInstance(this.getActivity());
        shouldNotifyOnDismiss = true;

        button = v.findViewById(R.id.mistakeNoAds);
        button.setOnClickListener(this);
        // Premium users cannot see the no-ads button; INVISIBLE rather than GONE keeps the other
        // buttons in place.
        if (SubscriptionStore.isPremium(getActivity())) {
            button.setVisibility(View.INVISIBLE);
        }
        // Records with ActivityChecker that the dialog was shown.
        ActivityChecker.markShown();

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // When notification is on, the host must implement ThemeDialog.ThemeListener or the cast
        // fails.
        if (shouldNotifyOnDismiss) {
            Activity hostActivity = getActivity();
            if (hostActivity != null)
                ((ThemeDialog.ThemeListener) hostActivity).onThemeDismissed();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
