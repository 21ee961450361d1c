package dalmelix.karavan.sudoku.DayStreak;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import dalmelix.karavan.sudoku.GamePrefs;
import dates.CalendarDay;

/**
 * Counts the consecutive days on which the start screen was opened.
 */
public abstract class DayStreakSettings {

    private static final String KEY_STREAK_DAY = "KEY_STREAK_DAY";
    private static final String KEY_STREAK_LENGTH = "KEY_STREAK_LENGTH";
    private static final String KEY_STREAK_SHOWN_DAY = "KEY_STREAK_SHOWN_DAY";

    /**
     * Counts today's visit: the day after the last one extends the streak, a later day starts it
     * again at 1. Returns true on the first visit of a day.
     */
    public static boolean checkStreak(Context context) {
        SharedPreferences prefs = GamePrefs.getPrefs(context);
        CalendarDay today = CalendarDay.from(Calendar.getInstance());
        CalendarDay lastDay = CalendarDay.deserialize(prefs.getString(KEY_STREAK_DAY, ""));
        if (today.isSameDay(lastDay)) {
            return false;
        }

        int length = isYesterday(lastDay) ? prefs.getInt(KEY_STREAK_LENGTH, 0) + 1 : 1;
        prefs.edit().putString(KEY_STREAK_DAY, today.serialize()).putInt(KEY_STREAK_LENGTH, length).apply();
        return true;
    }

    /**
     * The days in a row up to today or yesterday; 0 once a day has been missed.
     */
    public static int getStreakLength(Context context) {
        SharedPreferences prefs = GamePrefs.getPrefs(context);
        CalendarDay lastDay = CalendarDay.deserialize(prefs.getString(KEY_STREAK_DAY, ""));
        if (lastDay == null || !(lastDay.isSameDay(CalendarDay.from(Calendar.getInstance())) || isYesterday(lastDay))) {
            return 0;
        }
        return prefs.getInt(KEY_STREAK_LENGTH, 0);
    }

    /**
     * True for a streak of two days or more that has not been shown today.
     */
    public static boolean shouldShowDayStreak(Context context) {
        String today = CalendarDay.from(Calendar.getInstance()).serialize();
        return getStreakLength(context) >= 2
                && !today.equals(GamePrefs.getPrefs(context).getString(KEY_STREAK_SHOWN_DAY, ""));
    }

    public static boolean shouldShowStreak(Context context) {
        return shouldShowDayStreak(context);
    }

    static void markShown(Context context) {
        GamePrefs.getPrefs(context).edit()
                .putString(KEY_STREAK_SHOWN_DAY, CalendarDay.from(Calendar.getInstance()).serialize()).apply();
    }

    private static boolean isYesterday(CalendarDay day) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return CalendarDay.from(calendar).isSameDay(day);
    }
}
