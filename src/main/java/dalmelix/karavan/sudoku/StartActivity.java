/*
 * Runs the start menu, which launches sudoku by difficulty, a continued game, a campaign, a daily
 * challenge, minesweeper and several other games. Sudoku buttons store a Runnable in pendingAction
 * and pass it to AdsManager.showInterstitial with an action name. Most other buttons start their
 * activity directly and record the game type in GamePrefs. The layout depends on the theme and is
 * rebuilt in onThemeChanged on every resume; switchScreen then swaps between the start and
 * difficulty fragments. onStart and onStop maintain isInForeground for NotificationPublisher,
 * schedule reminders, and load and save Stats.
 */
package dalmelix.karavan.sudoku;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import cube.games.drop.block.allinone.DropBlock3D;

import dalmelix.karavan.sudoku.DayStreak.DayStreakSettings;
import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;
import dalmelix.karavan.sudoku.dailychallenge.DailyChallengeCalendarActivity;
import dalmelix.karavan.sudoku.dialogs.ExitDialog;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;
import dalmelix.karavan.sudoku.dialogs.rate.Rate1Dialog;
import dalmelix.karavan.sudoku.fragments.DifficultiesFragment;
import dalmelix.karavan.sudoku.fragments.StartFragment;
import dalmelix.karavan.sudoku.statistics.StatisticsActivity;
import dalmelix.karavan.sudoku.subscription.BillingManager;
import dalmelix.karavan.sudoku.subscription.SubscriptionActivity;
import dalmelix.karavan.sudoku.tutorial.TutorialActivity;
import dalmelix.minesweeper.Game;
import dalmelix.minesweeper.PlayActivity;
import app.sudoku.gui.CursorQuery;
import app.sudoku.gui.GameSettingsActivity;
import app.sudoku.gui.ReviewHelper;
import app.sudoku.gui.SudokuPlayActivity;
import app.sudoku.gui.TimeFormatter;

import app.game.GameConfig;

import stats.Stats;

import app.audio.CommonStorage;

import analytics.AdTiming;
import analytics.Analytics;
import analytics.Analytics2;

import database.PuzzleDao;

import bravolia.AndroidLauncherTimer;

import app.ads.applovin.AdsManager;

import game.SudokuGame;

import app.core.GameStorage;

import subscription.ActivityChecker;

import java.util.Random;

public class StartActivity extends ActivityExtendedTimer implements ThemeDialog.ThemeListener {

	private TimeFormatter gameState = new TimeFormatter();
	private PuzzleDao dbHelper;
	private CursorQuery searchFilter;
    /**
     * This is the single cursor this class keeps open. resetPuzzles and loadRandomPuzzle close the
     * previous one before running a new query.
     */
    private Cursor cursor;
    /**
     * Recomputed from Backgrounds in onCreate and on each onThemeChanged, then passed to
     * setContentView.
     */
    private int layoutId;
	/**
	 * Read from EXTRA_CONTINUE_KEY in onCreate. When it is true, onCreate offers the rate prompt
	 * once and then clears it.
	 */
	private boolean continueExtra = false;
	private boolean dialogShown = false;
	/**
	 * Reset in onCreate. It is set only when AdsManager reports that it showed an interstitial.
	 */
	private boolean adShown = false;
	private FirebaseAnalytics analytics;
	/**
	 * Each button click overwrites this, so only the latest click's action is passed to
	 * showInterstitialThen.
	 */
	private Runnable pendingAction;

	/**
	 * NotificationPublisher reads this to suppress reminders. It is set in onStart and cleared in
	 * onStop.
	 */
	public static boolean isInForeground;
	/**
	 * Static, so Stats is loaded from preferences once per process rather than on every onStart.
	 */
	private static boolean analyticsStarted;

	/**
	 * Shows at most one prompt per day, and never after the user has asked not to be asked. The
	 * first time it uses Rate1Dialog; later times it uses the review flow. Both flags are marked
	 * either way. Returns true only when something was shown.
	 */
	private boolean showRateOrFeedback()
	{
		boolean isAskedToday = GamePrefs.isAskedToday(this);
		boolean isNeverAskRate = GamePrefs.isNeverAskRate(this);
		boolean alreadyShown = false;

		if ((!isAskedToday && !isNeverAskRate))
		{
			boolean isAppAskedRate = GamePrefs.isAppAskedRate(this);
			if (!isAppAskedRate)
			{
				Rate1Dialog dialog = new Rate1Dialog();
				dialog.show(getFragmentManager(), "dlg1");
			}
			else
			{
				ReviewHelper.launchReviewFlow(this);
			}

			GamePrefs.markAskedToday(this);
			GamePrefs.markAppAskedRate(this);
			alreadyShown = true;
			AdsManager.setResumePending(false);
		}

		return alreadyShown;
	}

	/**
	 * Reapplied from onWindowFocusChanged, onThemeDismissed and the exit dialog's handlers, so the
	 * bars hide again after those events.
	 */
	private void hideSystemUi() {
		Window window = getWindow();

		window.getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LOW_PROFILE |
			View.SYSTEM_UI_FLAG_FULLSCREEN |
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}

    /**
     * continueGame is true only when called from onContinueClick; loadRandomPuzzle starts a fresh
     * puzzle with false.
     */
    private void startSudokuGame(long sudokuId, boolean continueGame)
    {
        Intent i = new Intent(this, SudokuPlayActivity.class);
        i.putExtra("sudoku_id", sudokuId);
        i.putExtra("sudoku_type", SudokuGame.GameMode.SINGLE);
        i.putExtra("sudoku_continue", continueGame);

        startActivity(i);
		GamePrefs.setGameType(GamePrefs.GameType.SUDOKU_CLASSIC);
    }

    /**
     * Releases CommonStorage and resets GameStorage before launching. The launched game receives
     * GamePrefs.enabled as DEMO_MODE.
     */
    private void startLink2248Game()
	{
		// Настройка кэша ресурсов...
		CommonStorage.getInstance().release();
		GameStorage.getInstance().reset();

		Analytics.logEvent(this, "RALTELIO_2248LINK_ORIGINAL", "FromStartActivity");

		Intent i = new Intent(StartActivity.this, AndroidLauncherTimer.class);

		// Передать состояние демо-версии приложения...
		i.putExtra("DEMO_MODE", GamePrefs.enabled);

		// Запустить игру...
		startActivity(i);
	}

     /**
      * After the theme dialog closes, this puts full screen and the hidden system bars back.
      */
     @Override
    public void onThemeDismissed() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
    }

    /**
     * setContentView replaces every view so that a new theme's layout takes effect. For that
     * reason the menu is reset to NEW_CONTINUE, the background is reapplied and the demo label is
     * rewritten. onResume also calls this every time.
     */
    @Override
    public void onThemeChanged() {
        Backgrounds.StartMode startMode = Backgrounds.StartMode.START;
        Backgrounds.StartMode currentMode = Backgrounds.StartMode.NEW_CONTINUE;
        layoutId = Backgrounds.getLayoutForStart(this, startMode);
        setContentView(layoutId);

        switchScreen(currentMode);

        applyRootBackground();

		if (GamePrefs.enabled) {
            TextView tv2 = findViewById(R.id.sudokuStartText);
            tv2.setText("DEMO!!!");
        }
    }

    /**
     * Set in onCreate and cleared by animateScrollHint, so the hint plays once per activity
     * creation.
     */
    boolean scrollPending = false;

    /**
     * Runs from onWindowFocusChanged, when view widths are known. The range is the content width
     * minus the view width, never below 0. For example, 1500 - 1080 = 420. REVERSE with one repeat
     * scrolls to the end and back, taking 500 ms each way.
     */
    public void animateScrollHint() {
        if (!scrollPending) {
            return;
        }

        HorizontalScrollView hs = findViewById(R.id.puzzlesScrollView);
        if (hs == null) {
            return;
        }

        int scrollRange = hs.getChildCount() > 0 ? Math.max(0, hs.getChildAt(0).getWidth() - hs.getWidth()) : 0;
        ObjectAnimator scrollAnim = ObjectAnimator.ofInt(hs, "scrollX", 0, scrollRange).setDuration(500);
        scrollAnim.setRepeatMode(ObjectAnimator.REVERSE);
        scrollAnim.setRepeatCount(1);
        scrollAnim.start();

        scrollPending = false;
    }

    public TimeFormatter getGameState() {
        return gameState;
    }

    public PuzzleDao getDbHelper() {
        return dbHelper;
    }

    /**
     * If the current layout has no rootRL view, findViewById returns null and nothing changes.
     */
    public void applyRootBackground() {
        View v = findViewById(R.id.rootRL);
        if (v != null) {
            v.setBackground(GamePrefs.getBackgroundDrawable(this));
        }
    }

    /**
     * Includes new, playing and solved puzzles, so every puzzle in the folder is reset and written
     * back. The cursor stays open in the field until the next query closes it.
     */
    public void resetPuzzles(long folderID) {

        searchFilter = new CursorQuery(getApplicationContext());
        searchFilter.includeNew = true;
        searchFilter.includePlaying = true;
        searchFilter.includeSolved = true;

        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        }

        cursor = dbHelper.queryByFolder(folderID, searchFilter);

        while (cursor.moveToNext()) {
            SudokuGame ss = dbHelper.readPuzzle(cursor);
            if (ss != null) {
                ss.reset();
                dbHelper.update(ss);
            }
        }
    }

    /**
     * Only new puzzles are queried. moveToFirst followed by move(idx) lands on row idx. For
     * example, 5 rows and idx 3 gives the fourth row. When nothing is found, the folder is reset
     * and the method runs again, so it ends only once the folder holds at least one puzzle.
     */
    public void loadRandomPuzzle(Long folderID) {

        searchFilter = new CursorQuery(getApplicationContext());
        searchFilter.includeNew = true;
        searchFilter.includePlaying = false;
        searchFilter.includeSolved = false;

        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        }

        boolean success = false;
        cursor = dbHelper.queryByFolder(folderID, searchFilter);

        if (cursor.getCount() > 0) {
            Random rn = new Random();
            int idx = rn.nextInt(cursor.getCount());
            success = cursor.moveToFirst();
            if (idx > 0) {
                success = success && cursor.move(idx);
            }
        }

        if (success) {
            int columnIndex = cursor.getColumnIndex("_id");
            long id = cursor.getLong(columnIndex);

            startSudokuGame(id, false);
        } else {
            // No unplayed puzzle left: reset the folder and pick again
            resetPuzzles(folderID);
            loadRandomPuzzle(folderID);
        }
    }

	@Override
	public void onBackPressed() {

		// When the exit dialog is turned off, the default back behaviour finishes the activity.
		if (AdTiming.isExitDialogEnabled()) {

			ExitDialog dlg = new ExitDialog();
			dlg.setOnExitListener(new View.OnClickListener() {

				@Override
				public void onClick(View ev) {
					// A null view, or the No button, restores immersive mode; Yes finishes the
					// activity.
					if (ev == null) {
						hideSystemUi();
						return;
					}

					int resId = ev.getId();
					if (resId == R.id.yesButton) {
						finish();
					} else if (resId == R.id.noButton) {
						hideSystemUi();
					}
				}
			});
			dlg.show(getFragmentManager(), "");
		} else {
			super.onBackPressed();
		}
	}

	public void onCampaignClick(View v) {
		Intent intent = new Intent(this, CampaignActivity.class);
		startActivity(intent);
		GamePrefs.GameType gt = GamePrefs.GameType.CAMPAIGN;
		GamePrefs.setGameType(gt);
		Analytics.logEvent(this, gt.name(), "FromStartActivity");
	}

	/**
	 * Does nothing unless GamePrefs allows continuing. The continue id is read when the Runnable
	 * runs, not at click time.
	 */
	public void onContinueClick(View view) {

		if (!GamePrefs.isContinueAllowed(this)) {
			return;
		}

		Analytics.logContinue(this);

		pendingAction = new Runnable() {

			@Override
			public void run() {
				long id = GamePrefs.getContinueId(StartActivity.this);
				startSudokuGame(id, true);
			}
		};

		showInterstitialThen("CONTINUE");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must be called before setContentView, so it comes ahead of any content
        // being set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Any Throwable from these initialisers is swallowed so the menu still opens.
        // AdsManager.getInstance is called again later in onResume and showInterstitialThen.
        try
        {
            AdTiming.initialize(this);
            FirebaseAnalytics.getInstance(this);
            GamePrefs.initialize(this);
            AdsManager am = AdsManager.getInstance(this);
        }
        catch (Throwable ex)
        {
            // startup failures are ignored
        }

        GamePrefs.loadSettings(this);

        Backgrounds.StartMode startMode = Backgrounds.StartMode.START;
        layoutId = Backgrounds.getLayoutForStart(this, startMode);

		setContentView(layoutId);

        dbHelper = new PuzzleDao(this.getApplicationContext());

        applyRootBackground();

        Intent intent = this.getIntent();
        if (intent != null) {
            continueExtra = intent.getBooleanExtra("EXTRA_CONTINUE_KEY", false);
        }

        ReviewHelper.requestReviewInfo(this);

		adShown = false;
		analytics = FirebaseAnalytics.getInstance(this);
		GamePrefs.trackReturnVisitWithAnalytics(this, analytics);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// animate scroll...
		scrollPending = true;

		BillingManager.initialize(this, null);

		Analytics2.logAction("start activity");
		GamePrefs.setGameType(GamePrefs.GameType.NONE);
        ActivityChecker.reset();

		// Only launches that carry EXTRA_CONTINUE_KEY offer the rate prompt, and only once per
		// creation.
		if (continueExtra) {
			continueExtra = false;
			showRateOrFeedback();
		}
    }

    /**
     * ActivityChecker can block the launch. The resume-pending flag is set before the game starts.
     */
    public void onDropNumberClick(View view) {

        if (ActivityChecker.isLaunchBlocked(this)) {
            return;
        }

        GamePrefs.setGameType(GamePrefs.GameType.LINK_2248_ORIGINAL);

		AdsManager.setResumePending(true);
        startLink2248Game();
    }

    /**
     * The sudoku folder ids are 1 for easy, 2 for medium, 3 for hard and 5 for impossible; each is
     * passed to loadRandomPuzzle inside the deferred action.
     */
    public void onEasyClick(View v)
	{
		pendingAction = new Runnable() {

			@Override
			public void run() {
				loadRandomPuzzle(1L);
				Analytics.logEvent(StartActivity.this, "SUDOKU", "EASY");
			}
		};

		showInterstitialThen("EASY");
	}

	/**
	 * onStop is called directly so reminders are scheduled and Stats saved before killProcess ends
	 * the process, which skips the normal lifecycle callbacks.
	 */
	public void onExitClick(View view) {
		onStop();
		Analytics2.logActionWithTag("exit click", "StartActivity");
		moveTaskToBack(true);
		Process.killProcess(Process.myPid());
		System.exit(1);
	}

	public void onFireButtonClick(View v)
	{
		Intent intent = new Intent(this, SubscriptionActivity.class);
		startActivity(intent);
	}

	public void onHardClick(View v)
	{
		pendingAction = new Runnable() {

			@Override
			public void run() {
				loadRandomPuzzle(3L);
				Analytics.logEvent(StartActivity.this, "SUDOKU", "HARD");
			}
		};

		showInterstitialThen("HARD");
	}

	public void onImpossibleClick(View v) {

		pendingAction = new Runnable() {

			@Override
			public void run() {
				loadRandomPuzzle(5L);
				Analytics.logEvent(StartActivity.this, "SUDOKU", "IMPOSSIBLE");
			}
		};

		showInterstitialThen("IMPOSSIBLE");
	}

	public void onMediumClick(View v)
	{
		pendingAction = new Runnable() {

			@Override
			public void run() {
				loadRandomPuzzle(2L);
				Analytics.logEvent(StartActivity.this, "SUDOKU", "MEDIUM");
			}
		};

		showInterstitialThen("MEDIUM");
	}

    public void onNewGameClick(View v)
	{
        Backgrounds.StartMode startMode = Backgrounds.StartMode.DIFFICULTS;
        switchScreen(startMode);
		Analytics2.logAction("new game click");
    }

    public void onPaletteClick(View v) {
        ThemeDialog newFragment = new ThemeDialog();
        newFragment.show(this.getFragmentManager(), "dlg1");
		Analytics2.logAction("on palette click");
    }

	@Override
	public void onPause()
	{
		super.onPause();
    }

    public void onPlayBlock2048Click(View v) {

        if (ActivityChecker.isLaunchBlocked(this)) {
            return;
        }

        GamePrefs.setGameType(GamePrefs.GameType.CHAIN_CUBE_3D);

		AdsManager.setResumePending(true);
        startBlock2048Game();
    }

    public void onPlayRalteLioClick(View view) {

        if (ActivityChecker.isLaunchBlocked(this)) {
            return;
        }

		GamePrefs.GameType gt = GamePrefs.GameType.BLOCK_PUZZLE;
		Analytics.logEvent(this, gt.name(), "FromStartActivity");

		AdsManager.setResumePending(true);
        Intent intent = new Intent(this, RalteLioActivity.class);
        startActivity(intent);

		GamePrefs.setGameType(gt);
    }

    public void onPlayDailyChallengeClick(View v)
	{
		Intent intent = new Intent(this, DailyChallengeCalendarActivity.class);
		startActivity(intent);
		GamePrefs.GameType gt = GamePrefs.GameType.SUDOKU_CALENDAR;
		GamePrefs.setGameType(gt);
		Analytics.logEvent(this, gt.name(), "FromStartActivity");
	}

	/**
	 * The variant is sent as its ordinal under PlayActivity.GAME_TYPE_EXTRA.
	 */
	public void onPlayMinesweeperClick(View view)
	{
		AdsManager.setResumePending(true);

		Intent intent = new Intent(this, PlayActivity.class);
		int x = Game.GameVariant.MINESWEEPER.ordinal();
		intent.putExtra(PlayActivity.GAME_TYPE_EXTRA, x);
		startActivity(intent);

		GamePrefs.GameType gt = GamePrefs.GameType.MINESWEEPER;
		Analytics.logEvent(this, gt.name(), "FromStartActivity");
		GamePrefs.setGameType(gt);
	}

    /**
     * Settings are reloaded and the layout rebuilt on every resume, so changes made in other
     * screens show up. checkStreak runs before handleResume, so a cleared resume-pending flag is
     * already in place when handleResume is called.
     */
    @Override
    protected void onResume()
    {

		super.onResume();

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Analytics.logEvent(this, getClass().getSimpleName(), "RESUME");

    	GamePrefs.loadSettings(this);
		onThemeChanged();

		if (DayStreakSettings.checkStreak(this)) {
			AdsManager.setResumePending(false);
		}

		AdsManager am = AdsManager.getInstance(this);
		am.handleResume();

		GamePrefs.recordStartTime(this);

    }

    /**
     * Always writes one fixed entry, so the saved Bundle is never empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle out) {
        out.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(out);
    }



    @Override
	protected void onStart() {
		super.onStart();
		// Set before anything else in onStart; NotificationPublisher.onReceive checks it to
		// suppress reminders while this screen is visible.
		isInForeground = true;

		if (!analyticsStarted) {

			analyticsStarted = true;

			Stats stats = Stats.getInstance();
			// getPreferences is tied to this activity, so onStop saves Stats to the same file it
			// is loaded from here.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			stats.load(prefs);
			stats.setDailyAmount(GamePrefs.getDailyAmount(this));
        }
	}

	public void onStatisticsClick(View v) {
		Intent intent = new Intent(getWindow().getContext(), StatisticsActivity.class);
		startActivity(intent);
		Analytics2.logAction("on statistic click");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Reminders are rescheduled on every stop while notifications are enabled, and an empty
		// schedule string skips this. scheduleNotifications cancels earlier alarms first, so
		// repeated stops don't multiply them.
		if (GamePrefs.isNotificationsEnabled(this)) {
			String bits = AdTiming.getNotificationSchedule();
			if (bits.length() > 0) {
				long when = AdTiming.getImageNotificationId();
				NotificationPublisher.scheduleNotifications(this, bits, when);
			}
		}

		isInForeground = false;

		Stats stats = Stats.getInstance();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		stats.save(prefs);
	}

	public void onTutorialClick(View v) {
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
		Analytics2.logAction("tutorial click");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Hides the system bars again and plays the scroll hint, which needs the layout measured.
		hideSystemUi();
        animateScrollHint();
    }

    /**
     * Sends the COLORS figure style ordinal and GamePrefs.enabled as DEMO_MODE.
     */
    public void startBlock2048Game() {

		// Настройка кэша ресурсов...
		CommonStorage.getInstance().release();

		Analytics.logEvent(this, "CHAIN_CUBE_3D", "FromStartActivity");

		Intent i = new Intent(this, DropBlock3D.class);

		/// Передать состояние демо-версии приложения...
		i.putExtra("WOOD_BOX_TEXTURES", GameConfig.FigureStyle.COLORS.ordinal());
		i.putExtra("DEMO_MODE", GamePrefs.enabled);

        // Запуск игры...
		startActivity(i);
    }

    /**
     * Each view is null-checked because not every start layout contains all of them. NEW_CONTINUE
     * shows the cards and loads StartFragment. DIFFICULTS makes them INVISIBLE, which keeps their
     * space, and loads DifficultiesFragment. Any other mode, such as START, changes nothing.
     */
    public void switchScreen(Backgrounds.StartMode mode) {

        FragmentManager mgr = getFragmentManager();
        FragmentTransaction ft = mgr.beginTransaction();

        View easyDetails = findViewById(R.id.puzzlesScrollView);
        View ralteLio = findViewById(R.id.ralteLioCardView2);
        View dailyChallenge = findViewById(R.id.dailyChallengeCardView1);
        View ralteLio2048 = findViewById(R.id.block2048CardView3);

        View holder1 = findViewById(R.id.bottomCard1);
        View holder2 = findViewById(R.id.bottomCard2);
        View holder3 = findViewById(R.id.bottomCard3);

        switch (mode) {

            case NEW_CONTINUE:

                if (easyDetails != null) {
                    easyDetails.setVisibility(View.VISIBLE);
                }

                if (ralteLio != null) {
                    ralteLio.setVisibility(View.VISIBLE);
                }

                if (dailyChallenge != null) {
                    dailyChallenge.setVisibility(View.VISIBLE);
                }

                if (ralteLio2048 != null) {
                    ralteLio2048.setVisibility(View.VISIBLE);
                }

                if (holder1 != null) {
                    holder1.setVisibility(View.VISIBLE);
                }

                if (holder2 != null) {
                    holder2.setVisibility(View.VISIBLE);
                }

                if (holder3 != null) {
                    holder3.setVisibility(View.VISIBLE);
                }

                ft.replace(R.id.inflateLL, new StartFragment());

                ft.commit();

                break;

            case DIFFICULTS:

                if (easyDetails != null) {
                    easyDetails.setVisibility(View.INVISIBLE);
                }

                if (ralteLio != null) {
                    ralteLio.setVisibility(View.INVISIBLE);
                }

                if (dailyChallenge != null) {
                    dailyChallenge.setVisibility(View.INVISIBLE);
                }

                if (ralteLio2048 != null) {
                    ralteLio2048.setVisibility(View.INVISIBLE);
                }

                if (holder1 != null) {
                    holder1.setVisibility(View.INVISIBLE);
                }

                if (holder2 != null) {
                    holder2.setVisibility(View.INVISIBLE);
                }

                if (holder3 != null) {
                    holder3.setVisibility(View.INVISIBLE);
                }

                ft.replace(R.id.inflateLL, new DifficultiesFragment());

                ft.commit();

                break;
        }
    }

    public void settingsClick(View v) {
        Intent intent = new Intent();
		intent.setClass(this, GameSettingsActivity.class);
		startActivityForResult(intent, 1);
		Analytics2.logAction("on settings click");
    }

	/**
	 * adShown becomes true only when showInterstitial returns true. The pendingAction and
	 * actionName are handed to AdsManager together with this class's simple name.
	 */
	public void showInterstitialThen(String actionName) {

		AdsManager am = AdsManager.getInstance(this);
		if (am.showInterstitial(pendingAction, getClass().getSimpleName(), actionName)) {
			adShown = true;
		}
	}

}
