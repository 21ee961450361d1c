package analytics;

import android.content.Context;

/**
 * Remote settings: ad timing, reminders and game tuning. No server is reached, so each value is
 * the default that its callers expect.
 */
public class AdTiming {

    /** The settings are the defaults; the analytics settings are applied with them. */
    public static void initialize(Context context) {
        Analytics2.loadWhitelist();
    }

    public static boolean isExitDialogEnabled() {
        return true;
    }

    /** Reminders per day, one digit a day starting tomorrow. */
    public static String getNotificationSchedule() {
        return "1111111";
    }

    /** 0 posts plain reminders; 1-4 pick the image reminder's art, other values pick at random. */
    public static long getNotificationImageId() {
        return 0;
    }

    public static long getImageNotificationId() {
        return getNotificationImageId();
    }

    public static boolean isHintsEnabled() {
        return true;
    }

    /** Minutes before the hint offer may appear again. */
    public static long getDelayMinutes() {
        return 2;
    }

    /** Share of lucky-wheel spins that are free. */
    public static double getMultiplier() {
        return 0.5;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static long getLimit() {
        return 5;
    }

    public static boolean isActive() {
        return false;
    }

    public static long getMode() {
        return 0;
    }

    public static boolean isDebug() {
        return false;
    }

    /** The cube game's cache size is 2 to this power. */
    public static long getSizeExponent() {
        return 7;
    }

    public static boolean isShowFps() {
        return true;
    }

    public static float[] getShaderParams() {
        return null;
    }

    /** Flagged share of mines from which minesweeper offers a revive. */
    public static double getRevivePercent() {
        return 0.5;
    }

    /** Minesweeper's default cell size in dp. */
    public static double getDefaultScale() {
        return 33.4;
    }
}
