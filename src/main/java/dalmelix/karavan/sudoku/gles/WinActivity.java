/*
 * Shows the end-of-game screen after a won puzzle. onCreate reads the score, time, difficulty,
 * mode and calendar day from the launching intent, binds the widgets, fills the texts and records
 * the best score through GamePrefs. On the first onResume, a chain of Lottie animations is wired
 * and started from the difficulty animation, each one handed the next set of views. The close
 * button, the new-game image and the back key all lead to openNextScreen, which picks the
 * day-streak screen or a mode-specific screen and finishes this one.
 */
package dalmelix.karavan.sudoku.gles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ads.applovin.AdsManager;

import analytics.Analytics2;

import animation.ViewAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.ironsource.mediationsdk.IronSource;
import com.safedk.android.utils.Logger;

import dalmelix.karavan.sudoku.CampaignActivity;
import dalmelix.karavan.sudoku.DayStreak.DayStreakActivity;
import dalmelix.karavan.sudoku.DayStreak.DayStreakSettings;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.StartActivity;
import dalmelix.karavan.sudoku.dailychallenge.DailyChallengeCalendarActivity;

import game.SudokuGame;

import java.util.Random;

import util.TextUtils;

public class WinActivity extends Activity {

    /**
     * Read from the sudoku_type extra in onCreate; openNextScreen switches on it and forwards it
     * to the next screen.
     */
    private SudokuGame.GameMode gameType;

    private TextView excellentScoreText;
    private TextView percentText, surpassedText;
    private LottieAnimationView difficultyAnimation;
    private LottieAnimationView levelIcon;
    private TextView difficultyLevelText;
    private View difficultyText;
    private View closeButton;
    private TextView excellentText;
    private LottieAnimationView peopleAnimation;
    private LottieAnimationView humanIcon1, humanIcon2, humanIcon3, humanIcon4, humanIcon5, humanIcon6, humanIcon7, humanIcon8, humanIcon9, humanIcon10;
    private LottieAnimationView starIcon, newGameButtonImage, watchIcon;
    private LottieAnimationView yourTimeImage;
    private View yourTimeText;
    private TextView yourTimeValue;
    private LottieAnimationView bestScoreImage;
    private TextView bestScoreValue;
    private View bestScoreText;
    private View newGameText;
    /**
     * Limits startAnimations to the first onResume, so coming back from the background does not
     * add a second set of listeners.
     */
    private boolean animationStarted = false;
    /**
     * The daily-challenge day from the calendar_day extra; when it is null or empty, no
     * calendar_win_day extra is forwarded.
     */
    private String calendarDay;

    /**
     * Fills the best-score view, and swaps the headline to the new-record string when the update
     * reports a record.
     */
    private void showScore(long score) {

        // The update runs before the read, so the displayed value reflects whatever this score
        // changed.
        boolean newRecord = GamePrefs.updateBestScore(this, score);
        long scoreDisplay = GamePrefs.getBestScore(this);

        TextView display = bestScoreValue;
        if (display != null) {
            // A stored best of zero or less falls back to this game's score; for example, a best
            // of 0 and a score of 1200 shows 1200.
            display.setText(Long.toString(scoreDisplay > 0 ? scoreDisplay : score));
        }

        // Show that new record highscore
        if (newRecord && excellentText != null) {
            excellentText.setText(R.string.newRecord);
        }
    }

    /**
     * Needs setContentView to have run first; any id missing from win_activity leaves its field
     * null, and later steps check for that.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.close_button);
        excellentText = findViewById(R.id.excellent_text);
        excellentScoreText = findViewById(R.id.excellent_score_text);
        percentText = findViewById(R.id.comparison_with_others_percent_text);
        surpassedText = findViewById(R.id.you_have_surpassed_text);
        peopleAnimation = findViewById(R.id.people);
        humanIcon1 = findViewById(R.id.human1);
        humanIcon2 = findViewById(R.id.human2);
        humanIcon3 = findViewById(R.id.human3);
        humanIcon4 = findViewById(R.id.human4);
        humanIcon5 = findViewById(R.id.human5);
        humanIcon6 = findViewById(R.id.human6);
        humanIcon7 = findViewById(R.id.human7);
        humanIcon8 = findViewById(R.id.human8);
        humanIcon9 = findViewById(R.id.human9);
        humanIcon10 = findViewById(R.id.human10);
        difficultyAnimation = findViewById(R.id.difficulty);
        levelIcon = findViewById(R.id.icon_level);
        difficultyText = findViewById(R.id.difficulty_text);
        difficultyLevelText = findViewById(R.id.difficulty_level_text);
        yourTimeImage = findViewById(R.id.your_time_image);
        watchIcon = findViewById(R.id.icon_watch);
        yourTimeText = findViewById(R.id.your_time_text);
        yourTimeValue = findViewById(R.id.your_time_value_text);
        bestScoreImage = findViewById(R.id.best_score_image);
        starIcon = findViewById(R.id.icon_star);
        bestScoreText = findViewById(R.id.best_score_text);
        bestScoreValue = findViewById(R.id.best_score_value_text);
        newGameButtonImage = findViewById(R.id.new_game_button_image);
        newGameText = findViewById(R.id.new_game_text);
    }

    /**
     * Sticky immersive mode lets the bars reappear briefly on a swipe and then hide again without
     * the app reacting.
     */
    private void hideSystemUi() {
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The day-streak screen takes priority over every mode; otherwise CAMPAIGN and DAILY go to
     * their own screens, and any other mode goes to the start screen.
     */
    private void openNextScreen() {
        Intent intent;
        if (DayStreakSettings.shouldShowDayStreak(this)) {
            intent = new Intent(this, DayStreakActivity.class);
        } else {
            switch (gameType) {
                case CAMPAIGN:
                    intent = new Intent(this, CampaignActivity.class);
                    break;
                case DAILY:
                    intent = new Intent(this, DailyChallengeCalendarActivity.class);
                    if (calendarDay != null && calendarDay.length() > 0) {
                        intent.putExtra("calendar_win_day", calendarDay);
                    }
                    break;
                default:
                    intent = new Intent(this, StartActivity.class);
                    break;
            }
        }
        AdsManager.setResumePending(true);
        // CLEAR_TOP brings an existing instance of the target in the task to the top and closes
        // the screens above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both extras go to whichever screen was chosen, including the day-streak screen.
        intent.putExtra("EXTRA_CONTINUE_KEY", true);
        intent.putExtra("sudoku_type", gameType);
        startActivityLogged(this, intent);
        // Finishing removes the win screen, so pressing back on the next screen does not return
        // here.
        finish();
    }

    /**
     * Wires the animation chain only when the main images and all ten human icons are bound;
     * otherwise nothing animates.
     */
    private void startAnimations() {
        if (difficultyAnimation != null && yourTimeImage != null && bestScoreImage != null && newGameButtonImage != null
                && peopleAnimation != null
                && humanIcon1 != null
                && humanIcon2 != null
                && humanIcon3 != null
                && humanIcon4 != null
                && humanIcon5 != null
                && humanIcon6 != null
                && humanIcon7 != null
                && humanIcon8 != null
                && humanIcon9 != null
                && humanIcon10 != null) {
            // Each listener is handed the views of the next step: difficulty leads to the time
            // row, time leads to the best-score row, and best score leads to the star, the
            // new-game image and the people row.
            difficultyAnimation.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            yourTimeImage,
                            levelIcon
                    },
                    new View[]{
                            difficultyText,
                            difficultyLevelText
                    }));
            yourTimeImage.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            bestScoreImage,
                            watchIcon
                    },
                    new View[]{
                            yourTimeText,
                            yourTimeValue
                    }));
            bestScoreImage.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            starIcon,
                            newGameButtonImage,
                            peopleAnimation
                    },
                    new View[]{
                            bestScoreText,
                            bestScoreValue
                    }));

            // nextInt(25) yields 0 to 24, so the shown percentage is random and not derived from
            // the score.
            int surpassedScore = new Random().nextInt(25) + 70; // 70 - 94
            String percentStr = surpassedScore + "%";
            if (percentText != null)
                percentText.setText(percentStr);
            if (surpassedText != null) {
                String srcText = getString(R.string.you_have_surpassed_text);
                if (srcText != null) {
                    // The resource string is used as a format pattern with the percent text as its
                    // argument, for example 83%.
                    String dstText = String.format(srcText, percentStr);
                    surpassedText.setText(dstText);
                }
            }
            // The people animation hands over to the human icons one at a time; the links from
            // people through icon 6 are made unconditionally.
            peopleAnimation.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            humanIcon1
                    }
            ));
            humanIcon1.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            humanIcon2
                    }
            ));
            humanIcon2.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            humanIcon3
                    }
            ));
            humanIcon3.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            humanIcon4
                    }
            ));
            humanIcon4.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            humanIcon5
                    }
            ));
            humanIcon5.addAnimatorListener(new ViewAnimator(
                    new LottieAnimationView[]{
                            humanIcon6
                    }
            ));
            // Further links depend on the percentage: 76 or more adds icon 7, 82 adds icon 8 and
            // 88 adds icon 9, so 83 stops the chain at icon 8.
            if (surpassedScore >= 76) {
                humanIcon6.addAnimatorListener(new ViewAnimator(
                        new LottieAnimationView[]{
                                humanIcon7
                        }
                ));
            }
            if (surpassedScore >= 82) {
                humanIcon7.addAnimatorListener(new ViewAnimator(
                        new LottieAnimationView[]{
                                humanIcon8
                        }
                ));
            }
            if (surpassedScore >= 88) {
                humanIcon8.addAnimatorListener(new ViewAnimator(
                        new LottieAnimationView[]{
                                humanIcon9
                        }
                ));
            }

            // The new-game image's listener gets only the label view.
            newGameButtonImage.addAnimatorListener(new ViewAnimator(
                    new View[]{
                            newGameText
                    }));

            // Only the first animation is started directly; the rest follow through the listeners
            // above.
            difficultyAnimation.playAnimation();
        }
    }

    /**
     * Shared by the close button and the new-game image.
     */
    private final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openNextScreen();
        }
    };

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same navigation the buttons use.
        super.onBackPressed();
        openNextScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.win_activity);

        Intent i = getIntent();
        // Missing extras give null for calendar_day and difficultStr, and 0 for score and TimerMS.
        calendarDay = i.getStringExtra("calendar_day");
        String difficultStr = i.getStringExtra("difficultStr");
        long score = i.getLongExtra("score", 0);
        long timer = i.getLongExtra("TimerMS", 0);
        gameType = (SudokuGame.GameMode) i.getSerializableExtra("sudoku_type");

        // Binding must follow setContentView, and all the view setup below relies on the fields it
        // fills.
        bindViews();

        if (excellentScoreText != null) {
            excellentScoreText.setText(Long.toString(score));
        }

        // Runs after the score text is set, and may replace the headline with the new-record text.
        showScore(score);

        if (difficultyLevelText != null) {
            difficultyLevelText.setText(difficultStr);
            // Uniform auto-sizing exists only from API 26, so older devices keep the fixed text
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                difficultyLevelText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
            difficultyLevelText.invalidate();
        }

        if (yourTimeValue != null) {
            yourTimeValue.setText(TextUtils.formatTime(timer));
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(continueListener);
        }

        if (newGameButtonImage != null) {
            newGameButtonImage.setOnClickListener(continueListener);
        }

        Analytics2.reportEvent("Win activity");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // IronSource is told of pause and resume to match the activity lifecycle.
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The flag is set before the call, so the animations are never wired a second time on a
        // later resume.
        if (!animationStarted) {
            animationStarted = true;
            startAnimations();
        }

        IronSource.onResume(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, gained or lost, so the bars are hidden again after
        // dialogs or other windows.
        hideSystemUi();
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Context context, Intent intent) {
        // The log line is written before the null check, so it appears even when no activity
        // starts.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
