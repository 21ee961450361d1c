package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.tracking.Dialog2;
import dalmelix.karavan.sudoku.GamePrefs;
import game.SudokuGame;

/**
 * The app's event facade. The static calls send Android-side events to Firebase Analytics; the
 * game side (libGDX) reports through the singleton.
 */
public class Analytics {

    public static final String INTERSTITIAL_SHOWN = "INTERSTITIAL_SHOWN";

    private static final Analytics instance = new Analytics();

    private Dialog2 reporter;

    public static Analytics getInstance() {
        return instance;
    }

    public static FirebaseAnalytics getAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(Context context, String event) {
        getAnalytics(context).logEvent(event, null);
    }

    /** The value goes out as the event's "value" parameter. */
    public static void logEvent(Context context, String event, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        getAnalytics(context).logEvent(event, params);
    }

    public static void logEventValue(Context context, String event, long value) {
        Bundle params = new Bundle();
        params.putLong("value", value);
        getAnalytics(context).logEvent(event, params);
    }

    public static void logContinue(Context context) {
        logEvent(context, "CONTINUE");
    }

    public static void logReturnCount(Context context, long count) {
        logEventValue(context, "RETURN_COUNT", count);
    }

    public static void logAdRequest(Context context) {
        logEvent(context, "AD_REQUEST", getTag());
    }

    public static void logPurchase(Context context, String sku) {
        logEvent(context, "PURCHASE", sku);
    }

    public static void logPause(Context context) {
        logEvent(context, "PAUSE", getTag());
    }

    /** count: puzzles solved so far, this one included. */
    public static void logPuzzleSolved(Context context, SudokuGame game, long count) {
        Bundle params = new Bundle();
        params.putString("mode", String.valueOf(game.getMode()));
        params.putInt("difficulty", game.getDifficulty());
        params.putLong("seconds", game.getTime() / 1000);
        params.putLong("value", count);
        getAnalytics(context).logEvent("PUZZLE_SOLVED", params);
    }

    public static void logInterstitialShown(Context context, Bundle params) {
        getAnalytics(context).logEvent(INTERSTITIAL_SHOWN, params);
    }

    /** Parameters of an ad event: the game it was shown in. */
    public static Bundle getAdParams() {
        Bundle params = new Bundle();
        params.putString("game_type", getTag());
        return params;
    }

    /** The event that a shown interstitial is logged under. */
    public static String createEvent() {
        return INTERSTITIAL_SHOWN;
    }

    /** Tags per-game figures (play minutes, block values reached): the game being played. */
    public static String getTag() {
        return GamePrefs.getGameTypeName();
    }

    public static String getEventTag() {
        return getTag();
    }

    /** Game-side events go to this reporter from now on. */
    public void setReporter(Dialog2 reporter) {
        this.reporter = reporter;
    }

    public void logEvent(String event) {
        report(event, null);
    }

    /** params is a JSON object text. */
    public void logEvent(String event, String params) {
        report(event, params);
    }

    public void track(String event) {
        report(event, null);
    }

    public void trackEvent(String event) {
        report(event, null);
    }

    public void trackEventWithParams(String event, String params) {
        report(event, params);
    }

    public void trackScreen(String screen) {
        report(screen, null);
    }

    private void report(String event, String params) {
        if (reporter == null) {
            return;
        }
        if (params == null) {
            reporter.reportEvent(event);
        } else {
            reporter.reportEvent(event, params);
        }
    }
}
