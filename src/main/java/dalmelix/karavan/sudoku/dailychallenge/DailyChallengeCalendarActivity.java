/*
 * Shows a month calendar of daily puzzles, from the first day of the month twelve months back to
 * the end of the current month, and starts the puzzle for the chosen date. Choosing a date turns
 * it into a numeric puzzle id with toSudokuId; updatePlayButton then loads the stored daily game
 * for that id into currentGame and sets the button label and canContinue. Pressing play runs
 * launchDailyGame after an interstitial ad; if no daily game exists yet, it first copies a random
 * not-started puzzle from folder 3, 4 or 5 into that id. DayMarkingTask scans a month in the
 * background, draws pending and completed overlays, and stores a per-month completion flag in
 * activity preferences. The install day is kept in the same preferences and chooses each month's
 * prize icon.
 */
package dalmelix.karavan.sudoku.dailychallenge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.applovin.AdsManager;
import analytics.Analytics;
import database.PuzzleDao;
import dates.CalendarDay;
import decorators.CompletedDaysOverlay;
import decorators.PendingDaysOverlay;
import decorators.PrizeDecorator;
import dalmelix.karavan.sudoku.CustomCalendar.MyCalendar;
import dalmelix.karavan.sudoku.CustomCalendar.MyListView;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.dgEngine.engine.LayoutGLESActivity;
import dalmelix.karavan.sudoku.dialogs.RestartSureDialog;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;
import app.sudoku.gui.CursorQuery;
import app.sudoku.gui.SudokuPlayActivity;
import app.effects2.EffectPack;
import game.SudokuGame;
import stats.Stats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class DailyChallengeCalendarActivity extends LayoutGLESActivity implements ThemeDialog.ThemeListener, RestartSureDialog.RestartConfirmListener, MyCalendar.OnDateChangeListener, MyCalendar.OnMonthChangeListener {
    /**
     * Holds 28 entries: the fourteen prize icons, listed in order twice. prizeImageFor indexes it
     * with 14 plus the month offset from installation and caps the index at 27.
     */
    private static final int[] PRIZE_ICONS = new int[]{R.drawable.ic_prize1, R.drawable.ic_prize2, R.drawable.ic_prize3,
            R.drawable.ic_prize4, R.drawable.ic_prize5, R.drawable.ic_prize6, R.drawable.ic_prize7,
            R.drawable.ic_prize8, R.drawable.ic_prize9, R.drawable.ic_prize10, R.drawable.ic_prize11,
            R.drawable.ic_prize12, R.drawable.ic_prize13, R.drawable.ic_prize14,
            R.drawable.ic_prize1, R.drawable.ic_prize2, R.drawable.ic_prize3, R.drawable.ic_prize4,
            R.drawable.ic_prize5, R.drawable.ic_prize6, R.drawable.ic_prize7, R.drawable.ic_prize8,
            R.drawable.ic_prize9, R.drawable.ic_prize10, R.drawable.ic_prize11, R.drawable.ic_prize12,
            R.drawable.ic_prize13, R.drawable.ic_prize14,
    };
    private ImageView prizeImageView;
    private boolean paused;
    /**
     * Is only non-null while pickSudokuId is running a folder query. It is closed and cleared
     * before that method returns.
     */
    private Cursor cursor;
    private SudokuGame currentGame;
    private MyCalendar calendar;
    private PuzzleDao repository;
    private PrizeDecorator prizeDecorator;
    /**
     * Holds the month keys from toMonthKey whose days have already been scanned. markSudoku checks
     * it so that each month starts only one DayMarkingTask until the set is cleared.
     */
    private HashSet markedDays;
    /**
     * Holds the toSudokuId value of the selected date. A value of zero or below means no puzzle,
     * and launchDailyGame does nothing.
     */
    private long selectedSudokuId;
    private CalendarDay selectedDay;
    /**
     * Is stored under "INSTALLED_DAY". setupCalendar fills it before any prize icon is chosen, so
     * prizeImageFor never gets null from here.
     */
    private CalendarDay installedDay;
    private SharedPreferences preferences;
    /**
     * Holds the first day of the earliest month and the last day of the current month, as computed
     * in setupCalendar. The arrow handlers use these as bounds.
     */
    private CalendarDay minDay;
    private CalendarDay maxDay;
    /**
     * Holds the serialized day passed as "calendar_win_day". onResume uses it once and then sets
     * it to null.
     */
    private String winDay;
    /**
     * Must be set before runAfterAd, which passes it to the ad manager.
     */
    private Runnable pendingAction;
    private CursorQuery cursorQuery;
    private boolean canContinue;
    /**
     * Holds the folders already found without a not-started puzzle during one chain of
     * pickSudokuId calls. It is emptied on success or after three failures.
     */
    private final HashSet<Long> triedFolders = new HashSet<>();
    /**
     * Returns a list of two lists: index 0 holds the pending days and index 1 holds the completed
     * days of the month that contains day.
     */
    private class DayMarkingTask extends AsyncTask<Void, Void, List> {
        private final CalendarDay day;
        /**
         * When true, the month-completion bookkeeping still runs, but the calendar is not
         * decorated.
         */
        private final boolean fromIntent;
        public DayMarkingTask(CalendarDay day) {
            this(day, false);
        }
        public DayMarkingTask(CalendarDay day, boolean fromIntent) {
            this.day = day;
            this.fromIntent = fromIntent;

        }
        @Override
        protected List doInBackground(Void... voids) {
            Calendar c = Calendar.getInstance();
            // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. All three are set
            // before getTimeInMillis recomputes the date, and getActualMaximum then gives the
            // month's length, for example 29 for February 2024.
            c.set(1, this.day.getYear());
            c.set(2, this.day.getMonth());
            c.set(5, this.day.getDay());
            c.getTimeInMillis();
            int lastDayOfMonth = c.getActualMaximum(5);
            int year = this.day.getYear();
            int month = this.day.getMonth();
            ArrayList<CalendarDay> pendingDays = new ArrayList<>();
            ArrayList<CalendarDay> completedDays = new ArrayList<>();
            // A day with no stored daily game goes into neither list, so it gets no overlay.
            for (int i = 1; i <= lastDayOfMonth; ++i) {
                long puzzleId = toSudokuId(year, month, i);
                SudokuGame game = repository.getByIdAndType(puzzleId, SudokuGame.GameMode.DAILY);
                if (game != null) {
                    game.refreshState();
                    CalendarDay entry = CalendarDay.of(year, month, i);
                    if (game.isCompleted()) {
                        completedDays.add(entry);
                    } else {
                        pendingDays.add(entry);
                    }
                }
            }
            // every day of the month solved: count the month once
            if (completedDays.size() == lastDayOfMonth) {
                long monthKey = toMonthKey(year, month);
                // Tasks run on the shared thread pool, and two of them can cover the same month,
                // such as the one from onResume and the one from markSudoku. Locking on the class
                // makes the check, the flag write and the stat increment happen once. apply()
                // updates the in-memory preferences at once, so the second task sees the flag.
                synchronized (DailyChallengeCalendarActivity.class) {
                    if (!isDayDone(monthKey)) {
                        setDayDone(monthKey, true);
                        Stats stats = Stats.getInstance();
                        // Adds one to stat slot 4, once for each fully solved month.
                        stats.setValue(1 + stats.getValue(4), 4);
                    }
                }
            }
            List list = new ArrayList<>();
            list.add(pendingDays);
            list.add(completedDays);
            return list;
        }
        @Override
        protected void onPostExecute(List listList) {
            super.onPostExecute(listList);
            if(fromIntent) return;
            // Stops here if the activity is closing, so its calendar views are not touched.
            if (DailyChallengeCalendarActivity.this.isFinishing()) {
                return;
            }
            // Overlays are only added here, never removed. onResume clears them before it forces a
            // rescan.
            calendar.addDecorator(new PendingDaysOverlay((Collection) listList.get(0)));
            calendar.addDecorator(new CompletedDaysOverlay((Collection) listList.get(1), getResources().getDrawable(R.drawable.ic_daily_prizes)));
            calendar.invalidateDecorators();
            updatePrizeImage(day);
        }
    }


    public DailyChallengeCalendarActivity() {
        this.markedDays = new HashSet();
        this.paused = false;
    }

    /**
     * For years after 2020, month and day are zero-padded: 2023, month 4, day 7 gives "20230407",
     * which is 20230407. For earlier years the parts are joined without padding: 2020, 4, 7 gives
     * 202047. The month is the Calendar value as passed, and a parse failure leaves 0.
     */
    public static long toSudokuId(int year, int month, int day) {
        long id = 0L;
        try {
            String key;
            if (year > 2020) {
                String monthPart;
                if (month < 10) {
                    monthPart = "0" + month;
                } else {
                    monthPart = String.valueOf(month);
                }
                String dayPart;
                if (day < 10) {
                    dayPart = "0" + day;
                } else {
                    dayPart = String.valueOf(day);
                }
                key = String.valueOf(year) + monthPart + dayPart;
            } else {
                key = "" + year + month + day;
            }
            id = Long.parseLong(key);
        } catch (NumberFormatException e) {
        }
        return id;
    }

    /**
     * Reads a boolean preference keyed by the decimal text of the index. Every caller in this
     * activity passes a month key.
     */
    private boolean isDayDone(long dayIndex) {
        return this.getPrefs().getBoolean(String.valueOf(dayIndex), false);
    }

    /**
     * Joins year and month with no padding: 2023 and 4 give 20234, and 2023 and 11 give 202311.
     * The result serves as the preference key for a month's completion and as the markedDays
     * entry.
     */
    private long toMonthKey(int year, int month) {
        long index = 0L;
        try {
            String key = "" + year + month;
            index = Long.parseLong(key);
        } catch (NumberFormatException e) {
        }
        return index;
    }

    private void setDayDone(long dayIndex, boolean done) {
        SharedPreferences.Editor editor = this.getPrefs().edit();
        editor.putBoolean(String.valueOf(dayIndex), done);
        editor.apply();
    }

    private void saveInstalledDay(CalendarDay day) {
        String value = day.serialize();
        SharedPreferences.Editor editor = this.getPrefs().edit();
        editor.putString("INSTALLED_DAY", value);
        editor.apply();
    }

    /**
     * Must run before any use of calendar, prizeDecorator, minDay, maxDay or installedDay. It also
     * calls setContentView, so onCreate calls it after requesting window features.
     */
    private void setupCalendar() {
        this.setContentView(R.layout.activity_daily_challenge_calendar);
        calendar = this.findViewById(R.id.dailyChallengeCalendar);
        if (installedDay == null) {
            installedDay = this.loadInstalledDay();
        }

        // On the first run no stored day loads, so today becomes the install day and is saved for
        // later launches.
        if (installedDay == null) {
            installedDay = CalendarDay.from(Calendar.getInstance());
            saveInstalledDay(installedDay);
        }
        Calendar c = Calendar.getInstance();
        CalendarDay today = CalendarDay.from(c);
        // For example, if today is 10 March 2024, dates can be shown up to 10 March. The range
        // allows 31 March 2024 as the latest date and 1 March 2023 as the earliest.
        calendar.setDisplayMaxDate(today);
        c.set(5, c.getActualMaximum(5));
        calendar.setMaxDate(c.getTimeInMillis());
        maxDay = CalendarDay.of(c.get(1), c.get(2), c.get(5));
        c.add(2, -12);
        c.set(5, 1);
        calendar.setMinDate(c.getTimeInMillis());
        minDay = CalendarDay.of(c.get(1), c.get(2), c.get(5));
        calendar.setOnDateChangeListener(this);
        calendar.setOnMonthChangeListener(this);
        prizeDecorator = new PrizeDecorator(this.getResources().getDrawable(R.drawable.ic_daily_prizes));
        // At first the prize decorator highlights the date the calendar is showing. onDateSelected
        // and onResume later move it.
        prizeDecorator.setSelectedDay(calendar.getCalendarDay());
        calendar.addDecorator(this.prizeDecorator);
        // A left swipe goes to the previous month and a right swipe to the next one, through the
        // same bounded handlers as the arrow buttons.
        calendar.setOnSwipeListener(new MyListView.OnSwipeListener()
        {
            @Override
            public void onSwipeLeft()
            {
                onCalendarLeftClick(null);
            }

            @Override
            public void onSwipeRight()
            {
                onCalendarRightClick(null);
            }
        });

        prizeImageView = this.findViewById(R.id.imageView);
    }

    // index into PRIZE_ICONS counted from the month of installation
    private int prizeImageFor(CalendarDay day, CalendarDay installDay) {
        int installMonth = installDay.getMonth();
        int installYear = installDay.getYear();
        // For example, installed in month 5 and shown in month 3 of the next year: offset = (3 -
        // 5) + 1 * 12 = 10, so daysToDraw is 24, which is the second ic_prize11.
        int offset = (day.getMonth() - installMonth) + (day.getYear() - installYear) * 12;
        int daysToDraw = 14 + offset;
        // For a month more than 14 months before installation the index is negative, and a
        // transparent cup is shown. For example, 15 months earlier gives 14 - 15 = -1.
        if (daysToDraw < 0) {
            return R.drawable.cup_transparent;
        } else {
            int id = daysToDraw >= PRIZE_ICONS.length ? PRIZE_ICONS.length - 1 : daysToDraw;
            return PRIZE_ICONS[id];
        }
    }

    private CalendarDay loadInstalledDay() {
        return CalendarDay.deserialize(this.getPrefs().getString("INSTALLED_DAY", ""));
    }

    /**
     * nextInt(3) gives 0 to 2, so callers get folder id 3, 4 or 5.
     */
    private long randomOffset() {
        Random random = new Random();
        return 3 + random.nextInt(3);
    }

    // picks a random puzzle of the folder; retries with another random folder when none is found
    private long pickSudokuId(long folderId) {
        long sudokuId = 0L;
        boolean found = false;
        // Asks for new puzzles only, leaving out ones being played or already solved.
        cursorQuery = new CursorQuery(this.getApplicationContext());
        cursorQuery.includeNew = true;
        cursorQuery.includePlaying = false;
        cursorQuery.includeSolved = false;
        if (cursor != null) {
            stopManagingCursor(cursor);
        }

        cursor = repository.queryByFolder(folderId, cursorQuery);
        if (cursor.getCount() > 0) {
            // moveToFirst and then move(position) land on row position. For example, with 5 rows
            // and position 3, the cursor ends on the fourth row.
            int position = (new Random()).nextInt(cursor.getCount());
            found = cursor.moveToFirst();
            if (position > 0) {
                found = found && cursor.move(position);
            }
        }

        if (found) {
            sudokuId = cursor.getLong(cursor.getColumnIndex("_id"));
            stopManagingCursor(cursor);
            cursor.close();
            cursor = null;
            // Clearing the set on success lets the next pick try all three folders again.
            triedFolders.clear();
            return sudokuId;
        } else {
            stopManagingCursor(cursor);
            cursor.close();
            cursor = null;
            triedFolders.add(folderId);
            // No folder from 3 to 5 has a not-started puzzle: 0 makes launchDailyGame abort.
            if (triedFolders.size() >= 3) {
                triedFolders.clear();
                return 0L;
            }
            // The empty loop body runs at least once. It repeats until randomOffset (3, 4 or 5)
            // yields a folder not yet found without a not-started puzzle.
            for (sudokuId = folderId; triedFolders.contains(sudokuId); sudokuId = randomOffset()) {
            }
            return pickSudokuId(sudokuId);
        }
    }

    /**
     * Creates the activity-private preferences once and reuses them. Install day, month flags and
     * day flags all live in this one file.
     */
    private SharedPreferences getPrefs() {
        if (preferences == null) {
            preferences = getPreferences(Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public void applyBackground() {
        View rootRL = findViewById(R.id.rootRL);
        if (rootRL != null) {
            rootRL.setBackground(GamePrefs.getBackgroundDrawable(this));
        }
    }

    /**
     * Runs as pendingAction after the ad. It relies on currentGame and canContinue, which the last
     * updatePlayButton call set for selectedSudokuId.
     */
    public void launchDailyGame() {
        if (selectedSudokuId <= 0L) {
            return;
        }
        if (currentGame == null) {
            long sudokuId = randomOffsetSudokuId();
            if (sudokuId <= 0L) {
                return;
            }
            // Fills the daily slot numbered selectedSudokuId from the randomly picked puzzle, then
            // reads it back as a DAILY game.
            repository.copyToDaily(sudokuId, selectedSudokuId);
            currentGame = repository.getByIdAndType(selectedSudokuId, SudokuGame.GameMode.DAILY);
        }

        // If the daily game is still absent after copyToDaily, nothing is launched.
        if (currentGame != null) {
            Intent intent = new Intent(this, SudokuPlayActivity.class);
            intent.putExtra("sudoku_id", selectedSudokuId);
            intent.putExtra("sudoku_type", SudokuGame.GameMode.DAILY);
            if (selectedDay != null) {
                intent.putExtra("calendar_day", selectedDay.serialize());
            }

            intent.putExtra("sudoku_continue", canContinue);
            Analytics.logEvent(this, "START_DAILY_GAME");
            startActivity(intent);
        }
    }

    /**
     * Returns true only when a daily game is stored for the id. onResume uses that result to force
     * a rescan. With no switch default, a state other than 0, 1 or 2 leaves the label and
     * canContinue as they were, as does a missing button.
     */
    public boolean updatePlayButton(long sudokuId) {
        currentGame = repository.getByIdAndType(sudokuId, SudokuGame.GameMode.DAILY);
        TextView playButton = findViewById(R.id.dailyChallengeCalendarPlayButton);
        if (currentGame == null) {
            if (playButton != null) {
                playButton.setText(this.getResources().getString(R.string.play_button));
            }
            canContinue = false;
            return false;
        } else {
            if (playButton != null) {
                switch (currentGame.getState()) {
                    case 0:
                        playButton.setText(getResources().getString(R.string.Continue));
                        canContinue = true;
                        break;
                    case 1:
                        playButton.setText(getResources().getString(R.string.play_button));
                        canContinue = false;
                        break;
                    case 2:
                        playButton.setText(getResources().getString(R.string.restart));
                        canContinue = false;
                }
            }

            return true;
        }
    }

    /**
     * Sends the pending action to the interstitial call, together with the activity's simple class
     * name and the given key.
     */
    public void runAfterAd(String key) {
        AdsManager.getInstance(this).showInterstitial(pendingAction, this.getClass().getSimpleName(), key);
    }

    @Override
    public void onRestartConfirmed() {
        if (currentGame != null) {
            currentGame.reset();
            repository.update(currentGame);
            Intent intent = new Intent(this, SudokuPlayActivity.class);
            intent.putExtra("sudoku_id", currentGame.getId());
            intent.putExtra("sudoku_type", SudokuGame.GameMode.DAILY);
            intent.putExtra("sudoku_continue", false);
            Analytics.logEvent(this, "START_DAILY_GAME");
            this.startActivity(intent);
        }
    }

    @Override
    public void onThemeDismissed() {
        // Puts the window back in fullscreen immersive mode. onCreate also calls this once at
        // startup.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onDateSelected(MyCalendar view, int year, int month, int dayOfMonth) {
        selectedDay = CalendarDay.of(year, month, dayOfMonth);
        selectedSudokuId = toSudokuId(year, month, dayOfMonth);
        prizeDecorator.setSelectedDay(selectedDay);
        updatePlayButton(selectedSudokuId);
    }

    @Override
    public void onMonthChanged(MyCalendar view, int year, int month) {
        // The selection, with its id and play button, follows the month shown. That month is
        // scanned only if markedDays lacks its key.
        selectedDay = calendar.getCalendarDay();
        onDateSelected(view, year, month, selectedDay.getDay());
        updatePrizeImage(selectedDay);
        markSudoku(selectedDay, false);
    }

    public void onCalendarLeftClick(View view) {
        CalendarDay day = calendar.getCalendarDay();
        if (day == null) {
            day = CalendarDay.copyOf(maxDay);
        }
        // Goes back only while the shown month is after minDay's month. With minDay in March 2023,
        // February 2024 passes because the year is greater, while March 2023 stops.
        if (  ! (day.getYear() > minDay.getYear() ||
                day.getMonth() > minDay.getMonth())  ) return;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, day.getYear());
        c.set(Calendar.MONTH, day.getMonth());
        // Starting from the first of the shown month makes the result the first of the previous
        // month, whatever today's day number is.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.getTimeInMillis();
        c.add(Calendar.MONTH, -1);
        calendar.showDate(c.getTimeInMillis(), false, true);
    }

    public void onCalendarRightClick(View view) {
        CalendarDay day2 = calendar.getCalendarDay();
        if (day2 == null) {
            day2 = CalendarDay.copyOf(minDay);
        }

        // Mirrors the left-arrow check against maxDay. With maxDay in March 2024 (month 2),
        // February 2024 moves forward, while March 2024 stops.
        if ( ! (day2.getYear() < maxDay.getYear() ||
                day2.getMonth() < maxDay.getMonth())  ) return;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, day2.getYear());
        c.set(Calendar.MONTH, day2.getMonth());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.getTimeInMillis();
        c.add(Calendar.MONTH, +1);
        calendar.showDate(c.getTimeInMillis(), false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE, and Android requires it before setContentView,
        // which setupCalendar calls next.
        this.getWindow().requestFeature(1);
        GamePrefs.applyTheme(this);
        repository = new PuzzleDao(this.getApplicationContext());
        this.setupCalendar();
        this.applyBackground();
        this.onThemeDismissed();
        // Is read here but only used in onResume, after the calendar exists.
        winDay = this.getIntent().getStringExtra("calendar_win_day");
        setupGl((GLSurfaceView) this.findViewById(R.id.glSurfaceId));
        onInputEvent(new EffectPack());
    }

    /**
     * Sends the prize grid data to DailyPrizesActivity. The top table holds the current year from
     * this month down to January, and the bottom table holds all twelve months of the year before.
     * Each month gets the drawable id from prizeImageFor, stored as a long under the PREFIX key,
     * and its completion flag under the DONE key.
     */
    public void onDailyPrizesClick(View view) {
        Intent intent = new Intent(this, DailyPrizesActivity.class);
        Calendar c = Calendar.getInstance();

        int topY = c.get(Calendar.YEAR);
        c.add(Calendar.YEAR, -1);
        int bottomY = c.get(Calendar.YEAR);
        intent.putExtra("TOPTABLE_TITLE", String.valueOf(topY));
        intent.putExtra("BOTTOMTABLE_TITLE", String.valueOf(bottomY));
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);

        CalendarDay day;
        for (int month = currentMonth; month >= 0; --month) {
            day = CalendarDay.of(topY, month, 1);
            long puzzleId = (long) prizeImageFor(day, installedDay);
            intent.putExtra("TOPTABLE_YEAR_PREFIX" + month, puzzleId);
            boolean isDone = isDayDone(toMonthKey(day.getYear(), day.getMonth()));
            intent.putExtra("TOPTABLE_YEAR_DONE" + month, isDone);
        }

        for (int month = 11; month >= 0; --month) {
            day = CalendarDay.of(bottomY, month, 1);
            long puzzleId = (long) prizeImageFor(day, installedDay);
            intent.putExtra("BOTTOMTABLE_YEAR_PREFIX" + month, puzzleId);
            boolean isDone = isDayDone(toMonthKey(day.getYear(), day.getMonth()));
            intent.putExtra("BOTTOMTABLE_YEAR_DONE" + month, isDone);
        }

        startActivity(intent);
    }

    public void onExitClick(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this, onResume treats every later resume as needing a refresh.
        this.paused = true;
        AdsManager.getInstance(this).onDestroy();
    }

    public void onPlayClick(View view) {
        // A game in state 2 needs confirmation to restart. Any other case, including no game,
        // plays after an ad.
        if (currentGame != null && currentGame.getState() == 2) {
            new RestartSureDialog().show(getFragmentManager(), "dlg1");
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    DailyChallengeCalendarActivity.this.launchDailyGame();
                }
            };
            runAfterAd("PlayClick");
        }
    }

    @Override
    protected void onResume() {
        Calendar c;
        CalendarDay day;
        super.onResume();
        if (winDay != null) {
            day = CalendarDay.deserialize(winDay);
            if (day != null) {
                (new DayMarkingTask(day, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // select the day after the won one, if it can be shown
                c = Calendar.getInstance();
                c.set(Calendar.YEAR, day.getYear());
                c.set(Calendar.MONTH, day.getMonth());
                c.set(Calendar.DAY_OF_MONTH, day.getDay());
                c.add(Calendar.DAY_OF_MONTH, 1);
                c.getTimeInMillis();
                CalendarDay nextDay = CalendarDay.from(c);
                CalendarDay displayMaxDate = calendar.getDisplayMaxDate();
                // Moves the selection only if the next day is not past the display limit, or
                // maxDay when no limit is set. Winning on 10 March with today 15 March selects 11
                // March, while winning today leaves the selection unchanged.
                if (nextDay.compareTo(displayMaxDate == null ? maxDay : displayMaxDate) <= 0) {
                    selectedDay = nextDay;
                }
            }

            // Clearing the value stops later resumes from handling the same win again.
            winDay = null;
        }

        if (selectedDay != null) {
            selectedSudokuId = toSudokuId(selectedDay.getYear(), selectedDay.getMonth(), selectedDay.getDay());
        }

        c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        day = CalendarDay.of(year, month, dayOfMonth);
        // With no valid selection, today's puzzle is used. The calendar is left as it was and only
        // the prize image is updated.
        if (selectedSudokuId <= 0L) {
            selectedSudokuId = toSudokuId(year, month, dayOfMonth);
            updatePrizeImage(day);
        } else if (selectedDay != null) {
            c.set(Calendar.YEAR, selectedDay.getYear());
            c.set(Calendar.MONTH, selectedDay.getMonth());
            c.set(Calendar.DAY_OF_MONTH, selectedDay.getDay());
            prizeDecorator.setSelectedDay(selectedDay);
            // Moves the calendar view to the selected date. Here c holds the selected date rather
            // than today.
            calendar.setDate(c.getTimeInMillis());
            updatePrizeImage(selectedDay);
        }

        day = selectedDay != null ? selectedDay : day;
        boolean gameExists = updatePlayButton(selectedSudokuId);
        // paused is never reset, so after the first pause every resume clears the decorators and
        // rescans the month.
        boolean refresh = gameExists | paused;
        // Clearing removes the overlays along with the prize decorator, so the decorator is added
        // back at once. markSudoku then empties markedDays, so the shown month is scanned again.
        if (refresh) {
            calendar.clearDecorators();
            calendar.addDecorator(prizeDecorator);
        }
        markSudoku(day, refresh);

        AdsManager.getInstance(this).onResume();
    }

    /**
     * A completed month shows its icon without a filter. Otherwise the image gets
     * setColorFilter(-1), and the icon comes from prizeImageFor.
     */
    private void updatePrizeImage(CalendarDay day) {
        if (installedDay != null && prizeImageView != null) {
            boolean done = isDayDone(toMonthKey(day.getYear(), day.getMonth()));
            if (done) {
                prizeImageView.clearColorFilter();
            } else {
                prizeImageView.setColorFilter(-1);
            }

            prizeImageView.setImageResource(prizeImageFor(day, installedDay));
        }
    }

    /**
     * Starts at most one scan per month key. A null day does nothing, and clear=true forces a new
     * scan.
     */
    private void markSudoku(CalendarDay day, boolean clear) {
        if (day == null) {
            return;
        }
        if (markedDays == null) {
            markedDays = new HashSet();
        }
        if (clear) {
            markedDays.clear();
        }

        Long monthKey = new Long(toMonthKey(day.getYear(), day.getMonth()));
        if (!markedDays.contains(monthKey)) {
            markedDays.add(monthKey);
            new DayMarkingTask(day ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed key and value into the bundle before the superclass saves, so the saved
        // state always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts from a random folder from 3 to 5 and returns a not-started puzzle id, or 0 when none
     * of the folders tried has one.
     */
    public long randomOffsetSudokuId() {
        return pickSudokuId(randomOffset());
    }
}
