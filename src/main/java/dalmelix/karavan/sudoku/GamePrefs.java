/*
 * Static access point over the app's default SharedPreferences, plus a few in-memory fields that
 * last only as long as the process. Every accessor goes through getPrefs, which builds and caches
 * the instance on first use. initialize should run early, because initFirstVersion sets firstStart
 * and pendingCustomEvent, which isFirstStart and logPendingCustomEvent read later. Besides plain
 * settings and counters, the class keeps day-based analytics bookkeeping (ads retention, return
 * visits, playtime), rating-prompt flags and the theme name behind the applied style. It also
 * holds small SudokuGame helpers that change only the game object, not preferences.
 */
package dalmelix.karavan.sudoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.Analytics;
import analytics.Analytics2;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;
import dalmelix.minesweeper.Game;

import java.util.Calendar;

import game.SudokuGame;
import dates.CalendarDay;

public abstract class GamePrefs {
    /**
     * Cached preferences instance; null until the first getPrefs call, then reused for the life of
     * the process.
     */
    private static SharedPreferences prefs;

    public static int maxHints = 2;

    /**
     * Wall-clock milliseconds of the last recordStartTime call; held in memory only.
     */
    private static long lastTapTime = 0;

    /**
     * Set only by initFirstVersion on the very first run and cleared by logPendingCustomEvent; not
     * persisted, so it is lost if the process ends first.
     */
    private static boolean pendingCustomEvent = false;


    /**
     * True only in the process that first stored the version code; later launches leave it false.
     */
    private static boolean firstStart = false;
    /**
     * In-memory current game type; NONE until setGameType is called.
     */
    private static GameType gameType = GameType.NONE;

    public static float getEcpmSum(Context context){
        return getPrefs(context).getFloat(KEY_ECPM_SUM, 0.f);
    }

    public static void setEcpmSum(Context context, float sum){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putFloat(KEY_ECPM_SUM, sum);
        editor.apply();
    }

    public static void setGameType(GameType gameType) {
        GamePrefs.gameType = gameType;
    }

    /**
     * Returns the enum constant's name, for example "SUDOKU_CLASSIC", or "NONE" before any
     * setGameType call.
     */
    public static String getGameTypeName() {
        return gameType.name();
    }

    /**
     * Reads the attribute from the context's current theme, so the result follows whatever
     * applyTheme last set on that context.
     */
    public static int getSecondaryColor(Context context){
        return resolveThemeAttr(context, R.attr.colorSecondary);
    }

    public enum GameType {
        SUDOKU_CLASSIC,
        SUDOKU_CALENDAR,
        BLOCK_PUZZLE,
        DROP_NUMBERS,
        NUMBER_2048,
        MINESWEEPER,
        CAMPAIGN,
        CHAIN_CUBE_3D,
        LINK_2248_ORIGINAL,
        NONE
    }

    /**
     * The fallback true applies only when the key holds no value, either from the user or from the
     * game_settings defaults written in getPrefs.
     */
    public static boolean isShowNumberUnsolved(Context context){
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean("show_number_unsolved", true);
    }

    public static boolean enabled = false;
    public static int maxCount = 3;
    public static int defaultStep = 2;
    public static int boostStep = 1;
    public static int defaultBackground = 2;
    /**
     * Bonus per level, indexed by getBonusByLevel from level 1 upward; the last entry covers every
     * higher level.
     */
    public static  int [] levelThresholds = {20, 30, 40, 50};

    public static void incrementRewardedCount(Context context) {
        long rewardedCount = getPrefs(context).getLong(KEY_REWARDED_COUNT, 0);

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_REWARDED_COUNT, ++rewardedCount);
        editor.apply();
    }

    public static long getRewardedCount(Context context) {
        return getPrefs(context).getLong(KEY_REWARDED_COUNT, 0);
    }

    /**
     * Level is cast to int, lowered by one and clamped to 0..3. Level 1 or below gives index 0 and
     * returns 20, level 3 gives 40, and level 9 clamps to index 3 and returns 50.
     */
    public static int getBonusByLevel(SudokuGame game) {
        int level = Math.max((int) game.getLevel() - 1,0);
        if(level>= GamePrefs.levelThresholds.length)
            level = GamePrefs.levelThresholds.length - 1;

        return GamePrefs.levelThresholds[level];
    }

    public static void addProgress(SudokuGame game) {
        // From stage 3 on, progress grows by boostStep (1) instead of defaultStep (2). Stage 2
        // with progress 1 becomes 3; stage 4 with progress 1 becomes 2.
        int inc = game.getStage()>= 3 ? boostStep : defaultStep;
        game.setProgress(game.getProgress() + inc);
    }

    public static String formatProgress(SudokuGame game) {
        int count = game.getProgress();
        // Zero or negative progress is shown as 0. Progress 2 gives " 2/3" with maxCount 3.
        if (count <= 0) {
            return " 0" + "/" + GamePrefs.maxCount;
        } else {
            return " " + Integer.toString(count) + "/" + GamePrefs.maxCount;
        }
    }

    public static void decrementProgress(SudokuGame game, Context context) {
        // No lower bound here, so progress can go below zero; formatProgress then shows 0.
        int count = game.getProgress() - 1;
        game.setProgress(count);
    }

    // Takes one hint from the game if any are left.
    public static boolean consumeHint(SudokuGame game, Context context) {
        int hints = game.getHintsLeft();
        // At zero or fewer hints the count is left unchanged and false is returned.
        if (hints > 0) {
            hints--;
            game.setHintsLeft(hints);
            return true;
        }
        return false;
    }

    public static void setContinueState(final Context context, boolean enabled, long id) {
        // Both values go into one editor and one apply, so the flag and the id read back by
        // isContinueAllowed and getContinueId change together.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_CONTINUE_ALLOWED, enabled);
        editor.putLong(KEY_CONTINUE_ID, id);
        editor.apply();
    }

    public static void setLastCampaignId(Context context, long id){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_LAST_CAMPAIGN_ID, id);
        editor.apply();
    }


    public static long getContinueId(Context context) {
        return getPrefs(context).getLong(KEY_CONTINUE_ID, 0);
    }

    public static long getLastCampaignId(Context context){
        SharedPreferences prefs = getPrefs(context);
        // The fallback here is 1, not 0 as for the continue id.
        return prefs.getLong(KEY_LAST_CAMPAIGN_ID, 1);
    }

    public static boolean isContinueAllowed(Context context) {
        return getPrefs(context).getBoolean(KEY_CONTINUE_ALLOWED, false);
    }

    public static int getBackground(Context context){
        SharedPreferences prefs = getPrefs(context);
        // The stored value is a radio-button view id, not an index; radioButton21 is the default
        // and maps to the first background.
        return prefs.getInt(KEY_BACKGROUND, R.id.radioButton21);
    }

    public static Drawable getBackgroundDrawable(Context context) {
        return ThemeDialog.loadDrawable(context, Backgrounds.getBackgroundFile(getBackground(context)));
    }

    /**
     * Converts the stored radio id to a 1-based index 1..5; radioButton21 and any unknown id give
     * 1.
     */
    public static int getBackgroundIndex(Context context){
        SharedPreferences prefs = getPrefs(context);
        int condition = prefs.getInt(KEY_BACKGROUND, R.id.radioButton21);
        switch (condition){
            case R.id.radioButton22: return 2;
            case R.id.radioButton23: return 3;
            case R.id.radioButton24: return 4;
            case R.id.radioButton25: return 5;
            default: return 1;
        }
    }

    public static int getBackgroundIndexZeroBased(Context context){
        // Returns 0..4, with the default background at 0.
        return getBackgroundIndex(context) - 1;
    }

    /**
     * Called once at start-up: opens the preferences and records the first run.
     */
    public static void initialize(Context context) {
        getPrefs(context);
        initFirstVersion(context);
    }

    /**
     * Applies the saved colour theme to the screen; views inflated afterwards use it.
     */
    public static void loadSettings(Context context) {
        applyTheme(context);
    }

    public static boolean isFirstStart(){
        return firstStart;
    }

    public static void setBackground(Context context, int index){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_BACKGROUND, index);
        editor.apply();
    }

    /**
     * setDefaultValues with readAgain false writes the game_settings defaults only if they have
     * not been applied before, so the user's existing choices stay intact. After the first call,
     * the cached instance is returned whatever context is passed.
     */
    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            PreferenceManager.setDefaultValues(context, R.xml.game_settings, false);

            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return prefs;
    }

    /**
     * Runs its work at most once per UTC day number. On a new day, a stored count of 1 or 2 sends
     * "ads_ret1" or "ads_ret2", and the count is then incremented. Trace: first day count 0, no
     * event, count becomes 1; next new day logs ads_ret1, count 2; the following logs ads_ret2,
     * count 3; later days only raise the count. The days need not be consecutive, only different
     * from the last stored one.
     */
    public static void logAdsRetention(Context context) {
        if (context == null)
            return;

        String key = "ads_ret";
        SharedPreferences.Editor edit = getPrefs(context).edit();

        // Whole days since the epoch in UTC, so the day changes at UTC midnight rather than local
        // midnight.
        long currentDay = System.currentTimeMillis() / (1000L * 3600 * 24);

        long lastDay = getPrefs(context).getLong(
                KEY_LAST_ADS_RETENTION_DAY, -1);
        int count = getPrefs(context).getInt(
                KEY_LAST_ADS_RETENTION_COUNT, 0);

        // The editor was created before this check, but changes are applied only inside this
        // branch.
        if (currentDay != lastDay) {
            if (count == 1 || count == 2) {
                key = key + count;
                Analytics.logEvent(context, key);
                Analytics2.reportEventWithCount(key, count);
            }

            edit.putLong(KEY_LAST_ADS_RETENTION_DAY, currentDay)
                    .putInt(KEY_LAST_ADS_RETENTION_COUNT, (count + 1)).apply();;
        }
    }

    public static void initFirstVersion(Context context){
        // A stored 0 means no first version was ever recorded, which happens only on the first run
        // after install or after data is cleared.
        if (getPrefs(context).getInt(KEY_FIRST_VERSION_CODE, 0) == 0) {
            int currentVersion = 125;
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putInt(KEY_FIRST_VERSION_CODE, currentVersion);
            editor.apply();

            pendingCustomEvent = true;
            firstStart = true;
        }
    }

    /**
     * Saves only when the score is strictly higher; an equal score returns false and writes
     * nothing.
     */
    public static boolean updateBestScore(Context context, long score){
        long count = getPrefs(context).getLong(KEY_BEST_SCORE, 0);

        if(count < score){
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putLong(KEY_BEST_SCORE, score);
            editor.apply();

            return true;
        }

        return false;
    }

    public static long getBestScore(Context context){
        return getPrefs(context).getLong(KEY_BEST_SCORE, 0);
    }

    /**
     * Adds one minute to the overall total and to the total kept under the current analytics tag,
     * then reports the values from before the increment. A stored total of 10 reports 10 and saves
     * 11.
     */
    public static void recordInGameMinutes(Context context) {
        long minutes = getPrefs(context).getLong(
                KEY_IN_GAME_TIME_NEW, 0);

        long minutesByTag = getPrefs(context).getLong(KEY_MINUTES_BY_TAG + Analytics.getTag(), 0);
        minutes ++;

        Analytics2.reportPlaytime(minutes - 1);

        minutesByTag++;
        Analytics2.reportPlaytimeTag(minutesByTag - 1, Analytics.getTag());

        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong(KEY_IN_GAME_TIME_NEW, minutes);
        edit.putLong(KEY_MINUTES_BY_TAG + Analytics.getTag(), minutesByTag);
        edit.apply();

    }

    public static long getInGameTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(KEY_IN_GAME_TIME_NEW, 0);
    }

    public static void markAppAskedRate(Context context) {
        // Writes only when the flag is still false, so repeat calls cause no extra write.
        if (!isAppAskedRate(context)) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(KEY_APP_ASKED_RATE, true);
            editor.apply();
        }
    }

    public static boolean isAppAskedRate(Context context) {
        return getPrefs(context).getBoolean(KEY_APP_ASKED_RATE, false);
    }

    public static boolean isNeverAskRate(Context context) {
        return getPrefs(context).getBoolean(KEY_NEVER_ASK_RATE, false);
    }

    public static void markAskedToday(Context context){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Wall-clock milliseconds; isAskedToday compares its calendar day with today's.
        editor.putLong("KEY_WAS_ASKED_TODAY", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Compares local calendar days of the stored stamp and now. With nothing stored, the stamp 0
     * falls on the epoch day, so this returns false until markAskedToday has run.
     */
    public static boolean isAskedToday(Context context){
        SharedPreferences prefs = getPrefs(context);
        long lastDateTime = prefs.getLong("KEY_WAS_ASKED_TODAY",0);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastDateTime);
        CalendarDay wasAskedDay = CalendarDay.from(cal);

        final boolean askedToday = wasAskedDay.isSameDay(CalendarDay.from(Calendar.getInstance()));

        return askedToday;
    }

    public static void setNeverAskRate(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_NEVER_ASK_RATE, true);
        editor.apply();
    }

    public static boolean isNotificationsEnabled(Context context) {
        return getPrefs(context).getBoolean("notifications", true);
    }

    public static boolean isBeepEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_BEEP, true);
    }

    public static int getRalteLioTextColor(Context context){
        return resolveThemeAttr(context, R.attr.ralteLioTextColor);
    }

    public static void setGdprConsent(Context context, boolean isGdprConsent) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_GDRP, isGdprConsent);
        editor.apply();
    }

    public static boolean isCheckMistakes(Context context) {
        return getPrefs(context).getBoolean("check_mistakes", true);
    }

    public static boolean isFirstTapField(Context context) {
        return getPrefs(context).getBoolean("firstTapField", true);
    }

    public static boolean isHighlightSectors(Context context) {
        return getPrefs(context).getBoolean("highlight_sectors", false);
    }

    public static boolean isHighlightCompletedValues(Context context) {
        return getPrefs(context).getBoolean("highlight_completed_values", true);
    }

    /**
     * Returns the raw data of the resolved attribute, which for a color attribute is the ARGB int.
     * The return value of resolveAttribute is not checked, so for a missing attribute data keeps
     * the initial 0 of the new TypedValue.
     */
    public static int resolveThemeAttr(Context context, int attrRes) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    // Splits a color into red, green, blue and alpha in the range 0..1.
    public static float[] toColorComponents(int color) {
        // The result is ordered red, green, blue, alpha, not ARGB. 0xFF336699 gives {0.2, 0.4,
        // 0.6, 1.0}.
        return new float[]{Color.red(color) / 255.0F, Color.green(color) / 255.0F, Color.blue(color) / 255.0F,
                Color.alpha(color) / 255.0F};
    }

    public static int getPrimaryColor(Context context){
        return resolveThemeAttr(context, R.attr.colorPrimary);
    }

    public static boolean isAimDialogShown(Context context) {
        // Defaults to true when nothing is stored.
        return getPrefs(context).getBoolean("KEY_AIM_DIALOG_SHOW", true);
    }

    public static void setAimDialogShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("KEY_AIM_DIALOG_SHOW", shown);
        editor.apply();
    }

    public static void recordStartTime(Context context) {
        lastTapTime = System.currentTimeMillis();
    }

    public static void logPendingCustomEvent(Context context) {
        // Fires at most once, and only in the process where initFirstVersion saw the first run.
        if (pendingCustomEvent) {
            Analytics.logEvent(context, "FIRST_STOP_CUSTOM");
            GamePrefs.pendingCustomEvent = false;
        }
    }

    public static void recordPuzzleSolved(Context context,
                                          SudokuGame game) {
        SharedPreferences prefs = getPrefs(context);
        // The new total is computed before saving so that the same number is stored and then
        // passed to analytics.
        long puzzleSolved = prefs.getLong(KEY_PUZZLE_SOLVED, 0) + 1;

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_PUZZLE_SOLVED, puzzleSolved);
        editor.apply();

        Analytics.logPuzzleSolved(context, game, puzzleSolved);
    }

    public static long getPuzzleSolved(Context context) {
        return getPrefs(context).getLong(KEY_PUZZLE_SOLVED, 0);
    }

    public static void recordDifficultSolved(Context context, int difficult) {
        SharedPreferences prefs = getPrefs(context);
        // A single counter covers all difficulties; the event name carries the difficulty, so
        // difficult 2 with a running total of 7 logs "difficult2" with value 7.
        long puzzleSolved = prefs.getLong(KEY_MINESWEEPER_SOLVED, 0) + 1;

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_MINESWEEPER_SOLVED, puzzleSolved);
        editor.apply();

        Analytics.logEventValue(context, "difficult" + difficult, puzzleSolved);
    }

    public static Game.Preset getBoardType(Context context){
        SharedPreferences prefs = getPrefs(context);
        int index = prefs.getInt(KEY_MODEL_GAME_BOARD_TYPE, 0);

        // The stored value is the enum ordinal from setBoardType, so reordering Game.Preset
        // changes which preset a saved value means. An out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        return Game.Preset.values()[index];
    }

    public static void setBoardType(Context context, Game.Preset preset){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_MODEL_GAME_BOARD_TYPE, preset.ordinal());
        editor.apply();
    }

    // Returns the elapsed-realtime stamp stored for today, storing a new one on a new day.
    public static long getDailyAmount(Context context){
        SharedPreferences prefs = getPrefs(context);

        CalendarDay currentDay = CalendarDay.fromCalendar(Calendar.getInstance());
        CalendarDay lastDay = CalendarDay.parse(
                prefs.getString(KEY_TODAY_DATE, "")
        );

        long amount = prefs.getLong(KEY_TODAY_AMOUNT, 0);
        // The cached stamp is reused only when a date was parsed, it is today's date, and the
        // stored amount is nonzero; otherwise a fresh stamp is taken and saved with today's date.
        if( lastDay != null && lastDay.isSameDay(currentDay) && amount != 0)
            return amount;

        // elapsedRealtime counts milliseconds since device boot, not wall-clock time.
        long result = SystemClock.elapsedRealtime();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TODAY_DATE, currentDay.format());
        editor.putLong(KEY_TODAY_AMOUNT, result);
        editor.apply();

        return result;
    }

    /**
     * On the first call the fallback equals now, so the difference is 0 and the else branch stores
     * the baseline. More than 24 hours after the stored time, the return count is incremented,
     * logged and saved along with a new baseline. Calls within 24 hours leave the baseline alone,
     * so the window runs from the last counted visit. If the clock moved backwards, the baseline
     * is reset to now.
     */
    public static void trackReturnVisit(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastVisited = getPrefs(context).getLong(
                KEY_LAST_VISITED, currentTime
        );

        // 3600 * 24 * 1000 is 86,400,000 ms, which fits in an int before the long comparison.
        if ((currentTime - lastVisited) > 3600 * 24 * 1000) {
            long count = getPrefs(context).getLong(KEY_RETURN_COUNT, 0);

            Analytics.logReturnCount(context, ++count);

            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong(KEY_LAST_VISITED, currentTime)
                    .putLong(KEY_RETURN_COUNT, count)
                    .apply();
        } else if (currentTime == lastVisited
                || lastVisited > currentTime) {

            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong(KEY_LAST_VISITED, currentTime).apply();
        }
    }

    /**
     * Uses the same steps and the same two keys as trackReturnVisit, so both methods update one
     * shared baseline and counter.
     */
    public static void trackReturnVisitWithAnalytics(Context context, FirebaseAnalytics fbAnalytics) {
        long currentTime = System.currentTimeMillis();
        long lastVisited = getPrefs(context).getLong(
                KEY_LAST_VISITED, currentTime
        );

        if ((currentTime - lastVisited) > 3600 * 24 * 1000) {
            long count = getPrefs(context).getLong(KEY_RETURN_COUNT, 0);

            Analytics.logReturnCount(context, ++count);

            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong(KEY_LAST_VISITED, currentTime)
                    .putLong(KEY_RETURN_COUNT, count)
                    .apply();
        } else if (currentTime == lastVisited
                || lastVisited > currentTime) {

            SharedPreferences.Editor edit = getPrefs(context).edit();
            edit.putLong(KEY_LAST_VISITED, currentTime).apply();
        }
    }

    public static boolean setTheme(Context context, int theme) {
        String sTheme = "default";
        // Maps a style resource to its stored name; any other style, including Theme_Default, is
        // saved as "default".
        switch (theme) {
            case R.style.Theme_PaperI:
                sTheme = "paperi";
                break;
            case R.style.Theme_PaperII:
                sTheme = "paperii";
                break;
            case R.style.Theme_PaperIII:
                sTheme = "paperiii";
                break;
            case R.style.Theme_PaperIV:
                sTheme = "paperiv";
                break;

        }

        // An unchanged choice returns false without writing or reapplying the theme.
        if (getPrefs(context).getString("theme", "default").equals(sTheme)) {
            return false;
        }

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("theme", sTheme);
        editor.apply();

        // Applied at once to the given context; only views inflated after this point pick up the
        // new style.
        applyTheme(context);

        return true;
    }

    public static void applyTheme(Context context) {
        context.setTheme(getThemeResId(context));
    }

    /**
     * Inverse of setTheme's mapping; a missing or unknown stored name falls back to Theme_Default.
     */
    public static int getThemeResId(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String theme = prefs.getString("theme", "default");

        if (theme.equals("default")) {
            return R.style.Theme_Default;
        } else if (theme.equals("paperi")) {
            return R.style.Theme_PaperI;
        }else if (theme.equals("paperii")) {
            return R.style.Theme_PaperII;
        }else if (theme.equals("paperiii")) {
            return R.style.Theme_PaperIII;
        }else if (theme.equals("paperiv")) {
            return R.style.Theme_PaperIV;
        }

        return R.style.Theme_Default;
    }

    public static void incrementInterstitialCount(Context context) {
        long interstitialCount = getPrefs(context).getLong(KEY_INTERSTITIAL_COUNT, 0);
        ++interstitialCount;

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(KEY_INTERSTITIAL_COUNT, interstitialCount);
        editor.apply();
    }

    public static long getInterstitialCount(Context context) {
        return getPrefs(context).getLong(KEY_INTERSTITIAL_COUNT, 0);
    }

    /**
     * These strings are the names stored on the device, so renaming one makes previously saved
     * values unreadable under the new name.
     */
    private static final String KEY_IN_GAME_TIME_NEW = "KEY_IN_GAME_TIME_NEW";

    private static final String KEY_BEST_SCORE = "KEY_BEST_SCORE";
    private static final String KEY_MINESWEEPER_SOLVED = "KEY_MINESWEEPER_SOLVED";
    private static final String KEY_PUZZLE_SOLVED = "KEY_PUZZLE_SOLVED";

    private static final String KEY_MODEL_GAME_BOARD_TYPE = "KEY_MODEL_GAME_BOARD_TYPE";

    private static final String KEY_TODAY_DATE = "KEY_TODAY_DATE";
    private static final String KEY_TODAY_AMOUNT = "KEY_TODAY_AMOUNT";

    private static final String KEY_GDRP = "KEY_GDRP";

    private static final String KEY_APP_ASKED_RATE = "KEY_APP_ASKED_RATE";
    private static final String KEY_NEVER_ASK_RATE = "KEY_NEVER_ASK_RATE";
    private static final String KEY_BEEP = "KEY_BEEP";

    private static final String KEY_BACKGROUND = "KEY_BACKGROUND";

    private static final String KEY_FIRST_VERSION_CODE = "KEY_FIRST_VERSION_CODE";

    private static final String KEY_LAST_ADS_RETENTION_DAY = "KEY_LAST_ADS_RETENTION_DAY";
    private static final String KEY_LAST_ADS_RETENTION_COUNT = "KEY_LAST_ADS_RETENTION_COUNT";

    private static final String KEY_CONTINUE_ALLOWED = "KEY_CONTINUE_ALLOWED";
    private static final String KEY_CONTINUE_ID = "KEY_CONTINUE_ID";
    private static final String KEY_LAST_CAMPAIGN_ID = "KEY_LAST_CAMPAIGN_ID";

    private static final String KEY_LAST_VISITED = "KEY_LAST_VISITED";
    private static final String KEY_RETURN_COUNT = "KEY_RETURN_COUNT";

    private static final String KEY_INTERSTITIAL_COUNT = "KEY_INTERSTITIAL_COUNT";

    private static final String KEY_REWARDED_COUNT = "KEY_REWARDED_COUNT";

    private static final String KEY_ECPM_SUM = "KEY_ECPM_SUM";
    /**
     * Used as a prefix; recordInGameMinutes appends the analytics tag to it to keep one minute
     * total per tag.
     */
    private static final String KEY_MINUTES_BY_TAG = "KEY_MINUTES_BY_TAG";
}
