package subscription;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import dalmelix.karavan.sudoku.subscription.SubscriptionStore;

/**
 * Guards game launches and ad requests: a launch within LAUNCH_WINDOW_MS of the previous one is
 * refused (a double tap on the start screen opens one game), and no ad is requested for a closing
 * screen.
 */
public final class ActivityChecker {

    static final long LAUNCH_WINDOW_MS = 1000;

    private static long lastLaunch;
    private static boolean launched;

    private ActivityChecker() {
    }

    /** The start screen is in front again: the next launch goes through at once. */
    public static void reset() {
        launched = false;
    }

    /** A game screen has come to the front, so the launch that led to it is done. */
    public static void check() {
        reset();
    }

    /** True while the previous launch is less than LAUNCH_WINDOW_MS old; else records this one. */
    public static boolean isLaunchBlocked(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (launched && now - lastLaunch < LAUNCH_WINDOW_MS) {
            return true;
        }
        launched = true;
        lastLaunch = now;
        return false;
    }

    public static boolean isSubscribed(Context context) {
        return SubscriptionStore.isPremium(context);
    }

    public static boolean isAdBlocked(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    /** Rewarded ads are shown only once one is loaded. */
    public static boolean isRewardMode() {
        return true;
    }

    /** An ad offer was shown: a launch tapped through it is refused for the window. */
    public static void markShown() {
        launched = true;
        lastLaunch = SystemClock.elapsedRealtime();
    }
}
